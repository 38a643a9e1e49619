/*
 * Plays PCM WAV files through one static-mode AudioTrack per loaded sound, kept in 64-slot tables
 * indexed by the value LoadWavFile returns. LoadWavFile parses the RIFF header field by field. It
 * records sample rate, duration in seconds and length in frames, and writes the whole data chunk
 * into a new track. The loop flag lets Play apply loop points again before each start. IsPlaying
 * detects the end of a clip when the playback head stops advancing and calls Stop, which rewinds
 * the track. Indexes are not range-checked.
 */
package com.briverio.game;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;

public class SoundSystem_AT {
    
    public static AudioTrack snd_entries[] = new AudioTrack[64];
    /**
     * Head position IsPlaying saw on its last call for each slot; Stop resets it to 0.
     */
    public static int last_frames[]  = new int[64];
    /**
     * Clip length in frames, used as the loop end and to scale GetPlaybackPosition.
     */
    public static int end_frames[]   = new int[64];
    public static boolean loop_entry[] = new boolean[64];
    /**
     * Rate from the file header, the base that SetPlayPitch multiplies.
     */
    public static int sample_rates[] = new int[64];
    /**
     * Clip duration in seconds, not milliseconds.
     */
    public static float entry_length[] = new float[64];
    
    /**
     * Next free slot; a failed load does not advance it, so the next load overwrites any fields
     * already written for that slot.
     */
    public static int current_snd = 0;
        
    public static int LoadWavFile(String path){
              
        FileInputStream fileInputStream = null;
        try{
            
            // The header must run RIFF, size, WAVE, a 16-byte fmt chunk and then data directly;
            // any other chunk before data fails the data check and returns -1.
            fileInputStream = new FileInputStream("/data/data/com.briverio.sog/assets/data/"+path);
            
            byte _pchunck_id[]         = new byte[4];
			fileInputStream.read(_pchunck_id, 0, 4);
            
			if (((char)_pchunck_id[0] != 'R') || ((char)_pchunck_id[1] != 'I') || ((char)_pchunck_id[2] != 'F') || ((char)_pchunck_id[3] != 'F')) {
                System.out.println("bad wave signature");
				fileInputStream.close();
				return -1;
            }
            
            byte _fsize[] = new byte[4];
			fileInputStream.read(_fsize, 0, 4);
			// The RIFF size is read only to move past it; its value is discarded.
			arr2long(_fsize,0);
             
            byte _ptrash[] = new byte[4];
            fileInputStream.read(_ptrash, 0, 4);
    		if (((char)_ptrash[0] != 'W') || ((char)_ptrash[1] != 'A') || ((char)_ptrash[2] != 'V') || ((char)_ptrash[3] != 'E')){
                System.out.println("bad file format, not wave");
                fileInputStream.close();
				return -1;
            }
            
            fileInputStream.read(_ptrash, 0, 4);
            if (((char)_ptrash[0] != 'f') || ((char)_ptrash[1] != 'm') || ((char)_ptrash[2] != 't') || ((char)_ptrash[3] != ' ')){
                System.out.println("bad subchunk format, not fmt");
				fileInputStream.close();
				return -1;
            }
            
            fileInputStream.read(_ptrash, 0, 4);
            // A fmt chunk size of exactly 16, little-endian, is the plain PCM layout with no
            // extension bytes.
            if (_ptrash[0] != 0x10 || _ptrash[1] != 0 || _ptrash[2] != 0 || _ptrash[3] != 0){
               System.out.println("bad subchunk size, not 16");
			   fileInputStream.close();
			   return -1;
            } 
            
            fileInputStream.read(_ptrash, 0, 2);
            // Format code 1 is uncompressed PCM in the WAV standard; any other code is rejected.
            if(_ptrash[0] != 0x01 || _ptrash[1] != 0){
               System.out.println("bad saudio format, not 1 must be compressed");
			   fileInputStream.close();
			   return -1;
            }
            
            fileInputStream.read(_ptrash, 0, 2);
            // 2 selects stereo below; every other count is treated as mono.
            int number_of_channels = arr22int(_ptrash,0);
 
            fileInputStream.read(_fsize, 0, 4);
            int sample_rate = arr2long(_fsize,0);
            System.out.println("sample rate "+sample_rate);
            sample_rates[current_snd] = sample_rate;
            
            fileInputStream.read(_fsize, 0, 4);
            int byte_rate = arr2long(_fsize,0);
            System.out.println("byte rate "+byte_rate);
            
            // Read only to skip the field.
            fileInputStream.read(_ptrash,0, 2); //block align
            
            fileInputStream.read(_ptrash, 0, 2);
            int bits_per_segment = arr22int(_ptrash,0);
            System.out.println("bits per segment "+bits_per_segment);
                        
            if(!(bits_per_segment == 16 || bits_per_segment == 8)){
                System.out.println("Bad bits per segment, not 8 or 16");
                fileInputStream.close();
				return -1;
            }
            
            fileInputStream.read(_ptrash, 0, 4); //data chunk
            if (((char)_ptrash[0] != 'd') || ((char)_ptrash[1] != 'a') || ((char)_ptrash[2] != 't') || ((char)_ptrash[3] != 'a')){
                System.out.println("bad subchunk format, not fmt");
				fileInputStream.close();
				return -1;
            }
            
            fileInputStream.read(_fsize, 0, 4);
            int data_size = arr2long(_fsize,0);
            System.out.println("data size "+data_size);
          
            // For 44100 Hz stereo 16-bit, byte_rate is 176400, so a 176400-byte data chunk lasts
            // 1.0 s.
            float duration = (float)data_size / byte_rate;
            System.out.println("Duration "+duration);
            
            entry_length[current_snd]=duration;
            
            // byte_rate/sample_rate is the bytes per frame, 4 in that example, so 176400 bytes
            // give 44100 frames.
            end_frames[current_snd] = data_size/(byte_rate/sample_rate);
            System.out.println("end frame: "+end_frames[current_snd]);
            
            byte[] data = new byte[data_size];
            // The count actually read, which may be less than data_size, sizes the track and the
            // write, so the track holds only the bytes read.
            int size = fileInputStream.read(data, 0, data_size);
            
            fileInputStream.close();
            
            // Static mode needs the whole clip in the buffer, so the buffer size equals the data
            // and the single write below must come before any play.
            snd_entries[current_snd] = new AudioTrack(AudioManager.STREAM_MUSIC,
                                            sample_rate, 
                                            number_of_channels==2?AudioFormat.CHANNEL_CONFIGURATION_STEREO:AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                            bits_per_segment==16?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT,
                                            size,
                                            AudioTrack.MODE_STATIC);
            
            snd_entries[current_snd].write(data, 0, size);
            
            System.out.println("Saving track in "+current_snd);
            
            current_snd++;
        }catch(Exception ex){
              ex.printStackTrace();
              try{ if(fileInputStream!=null) fileInputStream.close(); }catch(Exception e){}
              return -1;
        }
        return current_snd-1;
    }
    
    public static void SetLoop(int idx){
        try{
            System.out.println("Set looping for idx "+idx+" at end "+end_frames[idx]);
            // Loops the whole clip, frames 0 to end_frames, with -1 meaning repeat indefinitely.
            snd_entries[idx].setLoopPoints(0,end_frames[idx], -1);
            loop_entry[idx]=true;
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public static void Play(int idx){
        try{
        // A track already playing is left alone, so a repeated Play does not restart it; a paused
        // track continues from its head.
        if(snd_entries[idx].getPlayState()!=AudioTrack.PLAYSTATE_PLAYING){
                System.out.println("NOT PLAYING!");
                int state = snd_entries[idx].getState();
                // After Stop's reload the track can report no static data; reloading and rewinding
                // to frame 0 makes it playable again.
                if(state==AudioTrack.STATE_NO_STATIC_DATA){
                    snd_entries[idx].reloadStaticData();
                    snd_entries[idx].setPlaybackHeadPosition(0);
                }
                else if(state==AudioTrack.STATE_UNINITIALIZED){
                    System.out.println("WARNING!!!! BAD SOMETHING");
                    return;
                }
                // Loop points are set again before each start for slots marked by SetLoop.
                if(loop_entry[idx]) {
                    snd_entries[idx].setLoopPoints(0,end_frames[idx], -1);
                }
                snd_entries[idx].play();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public static void Stop(int idx){
       try{
           snd_entries[idx].stop();
           // Reloading after stop makes the static data ready again, so the next Play starts from
           // the beginning, and IsPlaying measures the head from there.
           snd_entries[idx].reloadStaticData();
           // Without this reset, a restarted track's head would sit at or below the old value and
           // IsPlaying would stop it at once.
           last_frames[idx] = 0;
       }catch(Exception ex){
            ex.printStackTrace();
        }  
    }
    
    public static void Pause(int idx){
        try{
            // The head and last_frames are kept, so Play resumes from here; IsPlaying returns
            // false while paused.
            snd_entries[idx].pause(); 
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public static void SetPlayPitch(int idx, float pitch){
        // Scales the file's own rate, for example 22050 Hz at pitch 1.5 gives 33075 Hz, truncated
        // to int.
        SetPlayBackRate(idx,(int)(sample_rates[idx]*pitch));    
    }
    
    public static void SetPlayBackRate(int idx,int sampleRateInHz){
         try{
            // The status code that setPlaybackRate returns is ignored.
            snd_entries[idx].setPlaybackRate(sampleRateInHz);   
         }catch(Exception ex){
            ex.printStackTrace();
         }
    }
    
    // returns 3 = playing, 1 = stopped
    public static int GetPlayBackState(int idx){
        // Uses SoundSystem's codes 3 and 1; a paused track reports 1, and the IsPlaying call can
        // stop the track as a side effect.
        if(IsPlaying(idx)){
            return 3;    
        }
        return 1;
    }
    
    public static int GetPlaybackPosition(int idx){
        int last_frame = snd_entries[idx].getPlaybackHeadPosition();
        
        if(last_frame==0){return 0;}
        // Gives whole seconds, unlike SoundSystem's milliseconds: a 2.0 s clip of 88200 frames
        // with the head at 44100 gives 1.0, returned as 1.
        float duration = entry_length[idx] * ((float)last_frame/end_frames[idx]);
       
        return (int)duration;    
    }
    
    public static int GetPlaybackHeadPosition(int idx){
        try{
            return snd_entries[idx].getPlaybackHeadPosition();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return -1;
    }
    
    public static int GetPlaybackLength(int idx){
         try{
            // Length in frames, not time; the catch only handles an index outside the array,
            // returning -1.
            return end_frames[idx];
         }catch(Exception ex){
         	ex.printStackTrace();
         }
        return -1;
    }
    
    public static void SetVolume(int idx,float vol){
        try{
            // The caller's 0..1 volume is doubled, so 0.5 gives a gain of 1.0 on each channel.
            snd_entries[idx].setStereoVolume(2.0f*vol,2.0f*vol);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    public static boolean IsPlaying(int idx){
        boolean ret = false;
        try{
            if(snd_entries[idx].getPlayState()==AudioTrack.PLAYSTATE_PLAYING){
                int _last_frame = snd_entries[idx].getPlaybackHeadPosition();
                // The head not moving since the last call is taken as the end of the clip: stored
                // 44100 and read 44100 stops and rewinds the track, so this needs regular polling.
                if(_last_frame <= last_frames[idx]){
                    Stop(idx);
                }else{
                last_frames[idx] = _last_frame;
                ret = true;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return ret;
    }
    
    public static int arr22int( byte[] bb, int start ) {
        // Bytes 0x80, 0xBB give 0xBB80 = 48000; the masks keep high bytes from sign-extending.
        int b0 = bb[start+0]&0xFF;
        int b1 = bb[start+1]&0xFF;
        return  b1 << 8 | b0 ;
    }
    
    // little-endian 32-bit read
    public static int arr2long( byte[] bb, int start ) {
        // Bytes 0x44, 0xAC, 0, 0 give 44100; results of 2^31 or more come out negative.
        byte indx[] = new byte[4];
        int k=0;
        for(int i=start;i<start+indx.length;i++){
            indx[k++]=bb[i];
        }
        int result = 0;
        int i = 0;
        for (int shiftBy=0; shiftBy<32; shiftBy+=8) {
            result |= (indx[i] & 0xFF) << shiftBy;
            i++;
        }
        return result;
    }
    
}

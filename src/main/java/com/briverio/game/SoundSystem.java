/*
 * Plays sounds through one shared SoundPool, tracking up to 128 playable entries that each point
 * at a loaded sound buffer and keep their own play state and start time. InitSndMap must run first
 * to store the Context and clear the tables. LoadWavFile then loads a sound named in snds_map into
 * the next buffer slot, RequestSndId reserves an entry, and SetBuffIdForSndId binds the two. Play,
 * Pause, Stop, SetVolume and SetPlayPitch act on the entry's current SoundPool stream id.
 * IsPlaying and GetPlaybackPosition infer progress from wall-clock time and the buffer's stored
 * duration.
 */
package com.briverio.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundSystem {
    
    /**
     * Shared by every entry; the first argument caps simultaneous streams at 10 across all entries
     * together.
     */
    public static SoundPool sndPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
    public static Context my_context = null;
    
    /**
     * snd_ids and buffer_entries are parallel arrays indexed by the buffer slot LoadWavFile
     * returns, while snd_entries is indexed by the entry id from RequestSndId, so one buffer can
     * back several entries.
     */
    public static int snd_ids[] = new int[128];
    public static SndStreamEntry snd_entries[] = new SndStreamEntry[128];
    public static SndResDuration buffer_entries[] = new SndResDuration[128];
    
    /**
     * Next free buffer slot; nothing in this class decrements or resets it, so buffer slots are
     * never reused.
     */
    public static int current_snd = 0;
    public static int current_snd_stream = 0;
    
    public static int RequestSndId(){
        // Takes the lowest null slot, so ids freed by ReleaseSndId are handed out again; returns
        // -1 once all 128 are taken.
        for(int i=0;i<128;i++){
            if(snd_entries[i]==null){
                snd_entries[i] = new SndStreamEntry();
                snd_entries[i].idx=i;
                return i;
            }
        }
        return -1;
    }
    
    public static void SetBuffIdForSndId(int stream_id,int buffer_id){
        if(stream_id<0||stream_id>snd_entries.length){return;}
        if(snd_entries[stream_id]==null){return ;}
        // The entry copies the pool sample id and the duration record, so later loads into other
        // slots do not affect it; Play and IsPlaying need both to be set.
        snd_entries[stream_id].snd_id = snd_ids[buffer_id];
        snd_entries[stream_id].snd_res = buffer_entries[buffer_id];
    }
    
    public static void ReleaseSndId(int snd_id){
        if(snd_id<0||snd_id>snd_entries.length){return;}
        if(snd_entries[snd_id]==null){return;}
        // Stops the entry's current stream before the slot is freed, so a released id leaves
        // nothing sounding.
        sndPool.stop(snd_entries[snd_id].stream_id);
        snd_entries[snd_id] = null;
    }
    
    /**
     * Maps a sound name to its record; LoadWavFile reads the resource id (rid) from it and
     * IsPlaying reads its duration in millis.
     */
    static HashMap<String, SndResDuration> snds_map = new HashMap<String, SndResDuration>();
    
    static boolean sounds_map_inited=false;
    public static void InitSndMap(Context _ctx) {
        my_context = _ctx;
        sounds_map_inited = true;
        // Only the two object tables are cleared; snd_ids and current_snd keep their values, so
        // later loads continue after the earlier slots.
        for(int i=0;i<128;i++){
            snd_entries[i]=null;
            buffer_entries[i] = null;
        }
    }
    
    public static int LoadWavFile(String name) {
        try{
		    // A name missing from the map yields null, and the NullPointerException at rs.rid is
		    // caught below, returning -1 without advancing current_snd.
		    SndResDuration rs = snds_map.get(name);
            snd_ids[current_snd] = sndPool.load(my_context,rs.rid, 1);
            buffer_entries[current_snd] = rs;
            // buffer_entries holds the same object as the map value, so the name is written into
            // the map's record too.
            buffer_entries[current_snd].name = name;
            current_snd++;
        }catch(Exception ex){
            ex.printStackTrace();
            return -1;
        }
        // The slot just filled; loading the same name twice uses two slots, for example 0 and then
        // 1.
        return current_snd-1;
    }

    public static void SetLoop(int br_id){
        if(br_id<0||br_id>snd_entries.length){return;}
        try{
            if(snd_entries[br_id]!=null){
                // -1 is SoundPool's loop-forever count, passed to play only when Play starts a new
                // stream; a running or resumed stream keeps its old loop setting.
                snd_entries[br_id].loop_entry = -1;
            }
        }catch(Exception ex){   
            ex.printStackTrace();
			}
    }
    
    // entry states: 1 = stopped, 2 = playing, 3 = paused
    public static void Play(int br_id){
        // A paused entry (state 3) resumes where it stopped; in any other state the old stream is
        // stopped and a new one is started from the beginning.
        if(br_id<0||br_id>snd_entries.length){return;}
        try{
            if(snd_entries[br_id]!=null){
                
                AudioManager audioManager = 
                    (AudioManager) my_context.getSystemService(Context.AUDIO_SERVICE);
                
                float _cvol = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
                float _mvol = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Converts the system music volume to a 0..1 gain, for example 7 of 15 gives about
                // 0.47 on both sides.
                _cvol = _cvol/_mvol;
                if(snd_entries[br_id].state==3){
                    sndPool.resume(snd_entries[br_id].stream_id);
                    snd_entries[br_id].state = 2;
                    snd_entries[br_id].start_milis = System.currentTimeMillis();
                }else{
                    sndPool.setLoop(snd_entries[br_id].stream_id,0);
                    sndPool.stop(snd_entries[br_id].stream_id);
                    // The new stream id replaces the old one, so later Pause, Stop, SetVolume and
                    // SetPlayPitch calls reach this stream.
                    snd_entries[br_id].stream_id = sndPool.play(snd_entries[br_id].snd_id, _cvol, _cvol, 1, snd_entries[br_id].loop_entry, 1.0f);
                    snd_entries[br_id].start_milis = System.currentTimeMillis();
                }
                snd_entries[br_id].state=2;
            }
    	}catch(Exception ex){   
            ex.printStackTrace();
			}
    }
    
    public static void Stop(int br_id){
        if(br_id<0||br_id>snd_entries.length){return;}
        try{
            if(snd_entries[br_id]!=null){
                sndPool.resume(snd_entries[br_id].stream_id);
    		    sndPool.stop(snd_entries[br_id].stream_id);
                // Clearing start_milis makes IsPlaying report false for a looping entry and
                // GetPlaybackPosition read 0.
                snd_entries[br_id].start_milis = 0;
    		    snd_entries[br_id].state=1;
            }
        }catch(Exception ex){   
            ex.printStackTrace();
		}
    }
    
    public static void Pause(int br_id){
        if(br_id<0||br_id>snd_entries.length){return;}
        try{
            // Only a playing entry (state 2) is paused; calls on stopped or paused entries change
            // nothing.
            if(snd_entries[br_id]!=null&&snd_entries[br_id].state==2){
                sndPool.pause(snd_entries[br_id].stream_id);
                snd_entries[br_id].start_milis = 0;
                snd_entries[br_id].state=3;
            }
        }catch(Exception ex){   
            ex.printStackTrace();
		}
    }
    
    public static void SetPlayPitch(int br_id,float pitch){
        if(br_id<0||br_id>snd_entries.length){return;}
        if(snd_entries[br_id]==null){return;}
        // Clamps to 0.5..2.0, so 3.0 becomes 2.0; the rate applies to the current stream only, and
        // a new Play starts again at 1.0.
        if(pitch<0.5){pitch=0.5f;}if(pitch>2.0){pitch=2.0f;}
        sndPool.setRate(snd_entries[br_id].stream_id,pitch);   
    }
    
    // returns 1 = stopped, 2 = paused, 3 = playing
    public static int GetPlayBackState(int br_id){
        if(br_id<0||br_id>snd_entries.length){return 1;}
        if(snd_entries[br_id]==null){return 1;}
        // Translates the internal codes: internal 3 (paused) is returned as 2, and IsPlaying
        // decides between 3 and 1.
        if(snd_entries[br_id].state==3){return 2;}
        if(IsPlaying(br_id)){return 3;}
        return 1;
    }
    
    public static int GetPlaybackHeadPosition(int br_id){
        return 0;
    }
    
    public static int GetPlaybackLength(int br_id){
        return 0;
    }
    
    public static int GetPlaybackPosition(int br_id){
        if(br_id<0||br_id>snd_entries.length){return 0;}
        if(snd_entries[br_id]==null){return 0;}
        // Milliseconds since the last Play or resume, truncated to int; 0 after Pause or Stop.
        if(snd_entries[br_id].start_milis==0){return 0;}
        // Not wrapped for loops or capped at the duration: a 2000 ms one-shot queried 2500 ms
        // after Play returns 2500.
        return (int)(System.currentTimeMillis() - snd_entries[br_id].start_milis);
     
    }
 
    public static void SetVolume(int br_id,float vol){
        if(br_id<0||br_id>snd_entries.length){return;}
        try{
            if(snd_entries[br_id]!=null){
                // Affects only the current stream; the next fresh Play recomputes the gain from
                // the system volume.
                sndPool.setVolume(snd_entries[br_id].stream_id,vol,vol);
            }
        }catch(Exception ex){   
            ex.printStackTrace();
		}
    }

    public static boolean IsPlaying(int br_id){
        if(br_id<0||br_id>snd_entries.length){return false;}
        try{
            if(snd_entries[br_id]!=null){
               // A looping entry counts as playing whenever start_milis is set, which only Play
               // sets and Pause and Stop clear.
               if(snd_entries[br_id].loop_entry==-1) return snd_entries[br_id].start_milis!=0;
               // A paused one-shot entry is not playing, and stays paused for the next Play.
               if(snd_entries[br_id].state==3) return false;
               // A one-shot ends once elapsed time passes the buffer duration: with millis 1500, a
               // query 1600 ms after Play returns false and marks the entry stopped. An entry with
               // no bound buffer throws here and returns false.
               if((System.currentTimeMillis() - snd_entries[br_id].start_milis)>snd_entries[br_id].snd_res.millis){
                   snd_entries[br_id].state=1;
                   return false;    
               }
               return true;
            }
    	}catch(Exception ex){   
            ex.printStackTrace();
			}
        return false;
    }
    
    public static void CleanUp(){
        try{
            // Entry slots are scanned only up to current_snd, the count of loaded buffers.
            for(int i=0;i<current_snd;i++){
                if(snd_entries[i]==null) continue;
                sndPool.stop(snd_entries[i].stream_id);
                snd_entries[i] = null;
            }
		}catch(Exception ex){
            ex.printStackTrace();
		}
        // Frees the pool itself; this class never creates a new one, so no sound can be loaded or
        // played after CleanUp.
        sndPool.release();
	}
    
    public static int arr22int( byte[] bb, int start ) {
        // Masking with 0xFF stops negative bytes from sign-extending; bytes 0x44, 0xAC give 0xAC44
        // = 44100 as an unsigned little-endian 16-bit value.
        int b0 = bb[start+0]&0xFF;
        int b1 = bb[start+1]&0xFF;
        return  b1 << 8 | b0 ;
    }
    
    // little-endian 32-bit read
    public static int arr2long( byte[] bb, int start ) {
        // Each byte is masked and shifted 0, 8, 16 and 24 bits, so 0x10, 0, 0, 0 gives 16; a value
        // of 2^31 or more comes out negative.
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

/*
 * Plays tone sounds described by the rows of soundTable and caches their Sound objects in sounds,
 * indexed by row. The constructor preloads rows whose preload column is 1. playSound turns an id
 * into a row, stops sounds of equal or lower priority, then plays either on a SoundThread for
 * armed rows or directly, loading first when needed. currentIndex is shared with SoundThread,
 * which reads it after starting. Only codec 0 is handled; rows with any other codec neither load
 * nor play.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public class SoundManager {
    
    /**
     * Each row describes one sound, with columns as in the header. Here every id equals its row
     * index, but lookups still go through indexOfId.
     */
    byte[][] 
        	soundTable = {
		        //id		file		preload		keep		codec		playCount	-		armed		priority
		        {0,		0,		0,		0,		0,		0,		0,		0,		0		},
		        {1,		1,		1,		1,		0,		0,		0,		0,		0		},
                {2,		2,		1,		1,		0,		0,		0,		0,		0		},
		        {3,		3,		1,		1,		0,		0,		0,		0,		0		},
		        {4,		4,		1,		1,		0,		0,		0,		0,		0		},
		        {5,		5,		1,		1,		0,		0,		0,		0,		0		},
		        {6,		6,		1,		1,		0,		0,		0,		0,		0		},
		        {7,		7,		1,		1,		0,		0,		0,		0,		0		},
		        {8,		8,		1,		1,		0,		0,		0,		0,		0		},
		        {9,		9,		1,		1,		0,		0,		0,		0,		0		},
		        {10,		10,		1,		1,		0,		0,		0,		0,		0		},
		        {11,		11,		1,		1,		0,		0,		0,		0,		0		}
	};
    
    Object[]
        sounds = new Object[soundTable.length];
    
    int
	    currentIndex;
	
    private int 
    	playingIndex;
    
    public SoundManager() { 
    	//load sounds that were set to load in soundTable
    	for(int i=0; i<soundTable.length; i++)
    		if(soundTable[i][2] == 1)
    			loadSound(i);
    }
    	    
    public void playSound(int id) { 
    
    	if(!Traffic.options[0])
    		return;
    	
    	currentIndex = indexOfId(id);
    	
    	if(currentIndex < 0)
    		return;
    		    		
		//am I a better priority sound than one currently playing. if I am stop that one
	    for(int index = 0; index < sounds.length; index++)
	    	if(soundTable[index][8] <= soundTable[currentIndex][8])
	    		stopSound(index);
	    
	    //play sound
	    if(soundTable[currentIndex][7] == 1) { //sound is armed
	    	//load and play in a separate thread
		    new SoundThread(this).start();
		}
	    else if(soundTable[currentIndex][2] == 1)
		    playLoaded(currentIndex);
	    else{
	    	loadSound(currentIndex);
		    playLoaded(currentIndex);
		}
	}
	
	public void stopSound(int id) {
		int index = indexOfId(id);
		if(index < 0)
			return;
		stopIndex(index);
	}
	
	private void stopIndex(int index) {
		switch(soundTable[index][4]) {
		    case 0: 
		        if(sounds[index] != null)
		            ((Sound)sounds[index]).stop();
		        break;
		    default: 
		}
	}
	
	void loadSound(int index) {
		
		// A loaded slot is reused. It is only loaded again after playLoaded clears it for a row
		// with keep 0.
		if(sounds[index] != null)
            return;
				
		switch(soundTable[index][4]) {
		    case 0: 

		        // File 3, for example, gives /sounds/3.ott. A missing resource or any exception
		        // leaves the slot null, and playLoaded then plays nothing.
		        String filename = new StringBuffer().append("/sounds/").append(soundTable[index][1]).append(".ott").toString();
            	InputStream is = getClass().getResourceAsStream(filename);
            	if(is != null) {
	            	try{
	            	    byte[] bytes = new byte[1000];
	            	    is.read(bytes);
	            	    is.close();
	            	    Sound snd = new Sound(bytes, Sound.FORMAT_TONE);
	            	    snd.init(bytes, Sound.FORMAT_TONE);
	            	    sounds[index] = snd;
	            	}catch(Exception e){
	            		
	            	}
		        }                   
		        
		        break;
		    default:
		}
	}
	
	/**
	 * Starts only when this sound is stopped and the last started one (playingIndex, 0 at first)
	 * is not playing. A negative playCount loops via play(0); otherwise play(count+1) is called,
	 * so 1 plays twice. Rows with keep 0 drop their Sound afterwards.
	 */
	void playLoaded(int index) {
					    
	    switch(soundTable[index][4]) {
	        case 0: 
	        
	            //play sound
		        if(sounds[index] != null) {
		        	
		        	//only start when this sound is stopped and the last started sound is not playing
		        	if(((Sound)sounds[index]).getState() == Sound.SOUND_STOPPED && (sounds[playingIndex] == null || ((Sound)sounds[playingIndex]).getState() != Sound.SOUND_PLAYING)) {
		        	
		        		//play sound (playCount: -1 = loop, 0 = play once, 1 = play twice...)
		                    
		        		if(soundTable[index][5]<0)
		        			((Sound)sounds[index]).play(0);
		        		else
		        			((Sound)sounds[index]).play(soundTable[index][5]+1);
		        	
		        		playingIndex = index;
		        	}
	            }
		        
		        if(soundTable[index][3] == 0)
		        	sounds[index] = null;
		        
		        break;
	            default:
	    }
	}
	
	/**
	 * Linear search that returns the first row with the id, or -1, which makes playSound and
	 * stopSound return early.
	 */
	private int indexOfId(int id) {
	
		for(int index = 0; index < soundTable.length; index++)
		    if(soundTable[index][0] == id)
		        return index;
		return -1;
	}
}

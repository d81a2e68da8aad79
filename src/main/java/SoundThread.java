/**
 * A thread that plays the row at SoundManager.currentIndex, loading it first unless that row's
 * preload column is 1.
 */
class SoundThread extends Thread {
    private final SoundManager sm;
        
    SoundThread(SoundManager ref) {
        sm = ref;
    }
    
    public void run() {
    	    	
        if(sm.soundTable[sm.currentIndex][2] == 1)
            sm.playLoaded(sm.currentIndex);
        else {
            sm.loadSound(sm.currentIndex);
            sm.playLoaded(sm.currentIndex);
        }
	}
		
}

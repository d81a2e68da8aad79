/**
 * A thread that waits 100 ms, loads the best score when the alert screen is 11, then clears the
 * alert and shows that screen. The score is built from four little-endian bytes, each mapped to
 * 0..255, so -1 becomes 255.
 */
class ResponseReader extends Thread {
    private final Traffic ts;
        
    ResponseReader(Traffic ref) {
        ts = ref;
    }
    
    public void run() {				
		try{
			Thread.sleep(100);
	    }catch(Exception e){
	    }
		
		switch(ts.getAlertScreen()) {
	    	case 11: 
			    {
	    			byte[] data = ts.loadBytesFor(1);
	    			if(data.length >= 4)
		    			ts.bestScore = (data[3]+256)%256<<24 | (data[2]+256)%256<<16 | (data[1]+256)%256<<8 | (data[0]+256)%256;
		    		else {
		    			ts.bestScore = 0;
		    		}
			    	ts.setState(17);
		    	}
	    	default:
	    }
	    ts.setAlertFlag(false);
	    ts.setScreen(ts.getAlertScreen());
	    ts.setAlertScreen(-1);
    }
    
}

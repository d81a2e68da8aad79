/*
 * Wraps a full-screen canvas that forwards painting and key input to the Traffic object and runs
 * one worker thread in one of two modes, chosen by bit 0x1000 of the flags. With the bit set, the
 * thread repeatedly updates the game and repaints, with each pass taking at least 180 ms, until
 * running is false. Without the bit, the thread waits up to sleepTime, or less if a key release
 * wakes it, and then calls startMode with the flags plus 0x400. The hidden field, set by
 * hideNotify, suspends both updating and painting.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

//
// GAME LOOP THREAD
//
//
public class GameCanvas extends FullCanvas implements Runnable {
	private Traffic 
		parentClass;
    private int 
		_sleepTime,
		_flags;
	public boolean 
		running,
		repaintEnabled,
		hidden;
    private long
        lastFrame;

	public GameCanvas(Traffic ts, int sleepTime, int flags) {
		parentClass = ts;
		_sleepTime = sleepTime;
		_flags = flags;
	}
	
	/**
	 * Both fields are set before the thread starts because run reads them. In the looping mode the
	 * thread keeps going until running becomes false.
	 */
	public void startLoop(boolean r, boolean rp) {
		running = r;
		repaintEnabled = rp;
		new Thread(this).start();
	}

	public void paint(Graphics g) {
		if(!hidden)
			parentClass.paint(g);
	}
	 
	protected void keyPressed(int keyCode) { //send input to parent
		if( (_flags & 0x1000) != 0 ) {
			parentClass.handleKey(keyCode);
		}
	}
	
    protected void keyRepeated(int keyCode) {
		if( (_flags & 0x1000) != 0 ) {
	    	parentClass.handleKey(keyCode);
        }
	}

	
	
    /**
     * Without bit 0x1000, a key release replaces the flags with 4 and wakes the thread waiting in
     * run, so startMode then receives 4|0x400, which is 0x404.
     */
    protected void keyReleased(int keyCode) {
		if( (_flags & 0x1000) != 0 ) {
	    	parentClass.handleKeyRelease(keyCode);
	    }
		else {
	    	_flags = 4;
	    	synchronized(this) {
       	    	notifyAll();
	        }
        }
    }	
	
    public void run() {

        if( (_flags & 0x1000) != 0 ) { //were we asked to repeat keys?

            while(true) {

				if(repaintEnabled && !hidden) {
					parentClass.updateGame();
					repaint();
					serviceRepaints();
				}
				
				// Pads each pass to 180 ms, counted from the end of the previous pass. If update
				// and paint took 50 ms, the thread sleeps 130 ms. On the first pass lastFrame is
				// 0, so there is no sleep.
				long duration = System.currentTimeMillis() - lastFrame;
				if(duration < 180) {
					try{
					Thread.sleep(180 - duration);
					}catch(Exception e){;}
				}
				lastFrame = System.currentTimeMillis();

				// Checked after the frame, so at least one pass always runs, and clearing running
				// ends the loop only after the current pass.
				if(!running)
					break;
			}

        } else { //we were asked to stop keys and return flags

			synchronized(this) {
				try{
				wait(_sleepTime);
				}catch(Exception e){;}
			}
			parentClass.startMode(_flags|0x400, false);

        }
    }
    
    /**
     * Only states 18, 17 and 26 hide the canvas. A pending newGame flag is used up instead of
     * setting interrupted.
     */
    public void hideNotify() {
    	if(parentClass.state==18 || parentClass.state==17 || parentClass.state==26) {
	    	if(parentClass.newGame)
	    		parentClass.newGame = false;
	    	else
	    		parentClass.interrupted = true;
    		hidden = true;
    	}
    }
    
    public void showNotify() {
    	hidden = false;
    }

}

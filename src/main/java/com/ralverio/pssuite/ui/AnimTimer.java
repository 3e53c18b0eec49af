package com.ralverio.pssuite.ui;

/**
 * A simple timer object
 */
public class AnimTimer {
    /**
     * -1 marks a stopped timer. isTimeUp reports false until restart is called.
     */
    private long startTime = -1;
    
    private long max;
    
    public AnimTimer(long max) {
        this.max = max;
    }
    
    /**
     * Restarts the timer
     */
    public void restart() {
        startTime = System.currentTimeMillis();
    }
    
    /**
     * Stops the timer
     */
    public void stop() {
        startTime = -1;
    }
    
    /**
     * @return true if max milliseconds passed since last restart
     */
    public boolean isTimeUp() {
        if(startTime == -1 ) {
            return false;
        } else {
            long currentTime = System.currentTimeMillis();        	
            long passed = currentTime - startTime;
            // Once max milliseconds have passed, this stays true until the next restart or stop.
            return passed >= max; 
        }
    }
}

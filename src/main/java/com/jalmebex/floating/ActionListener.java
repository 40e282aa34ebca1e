/*
 * Callback contract that FloatingButton calls once for each click on its button.
 */
package com.jalmebex.floating;

public abstract class ActionListener {
	abstract public void perform();
	
}

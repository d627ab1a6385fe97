/*
 * Pairs a text with a boolean flag; both are fixed at construction.
 */
package app.contents;

public class FlaggedText {
	
	private final boolean flag;
	private final String text;
	
	public FlaggedText(boolean flag, String text){
		this.flag = flag;
		this.text = text;
	}
	
	public String getText(){
		return this.text;
	}
	
	public boolean isFlag(){
		return this.flag;
	}
	
}

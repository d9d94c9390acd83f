/*
 * Holds the lines, font, colours and position of one text block drawn by SpriteLayers.drawText.
 * allocateLines must come before setLine, and the line index must stay below the count. A boxed
 * value of 1 adds a border and fill, and arrowType 1 to 3 adds a pointer.
 */
package moon.parallax;

import javax.microedition.lcdui.Font;

public class TextBox {
	public int x, y;
	String[] lines;
	int lineCount;
	public int boxed = 0;
	Font font;
	public int color = 0x000000;
	public int fillColor = 0xffffff;
	public int arrowType;
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;	
	}
	
	public void allocateLines(int totalLines) {
		lines = new String[totalLines];
		for (int i = 0; i < totalLines; i++) {
			lines[i] = new String();
		}
		this.lineCount = totalLines;
	}
	
	public void setLine(String content, int lineNumber) {
		lines[lineNumber] = content;
	}
	
	public void setFont(int face, int style, int size) {
		this.font = Font.getFont(face, style, size);
	}

}

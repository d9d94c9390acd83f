/*
 * Pop-up menus kept on a static stack. Each constructor pushes its menu and popMenu removes the
 * newest. drawAll paints the menus oldest first, so the newest is on top, and handleKey acts on
 * the newest only. Items and action strings sit in parallel vectors, and layout resizes the
 * centred box after each change. Choosing an item passes its action string to the listener.
 */
package moon.parallax;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class OptionMenu {
	private static Vector menus = null;
	private static Font font = null;
	private Vector items;
	private Vector actions;
	private boolean scrollable = false;
	private int scrollTop = 0;
	/**
	 * Row within the visible window; the chosen item is scrollTop + selected.
	 */
	private int selected = 0;
	private int visibleCount = 0;
	/**
	 * Widest item text in pixels; it only grows until reset sets it back to -1.
	 */
	private int maxWidth = -1;
	private MenuListener listener = null;
	private int boxWidth = 0;
	private int boxHeight = 0;

	public OptionMenu(MenuListener listener) {
		
		if (font == null) {
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
		
		this.listener = listener;
		reset();
		
		if (menus == null) {
			menus = new Vector();
		}
		menus.addElement(this);
	}
	
	public static void popMenu() {
		menus.setSize(menus.size() - 1);
		if (menus.size() == 0) {
			menus = null;
		}
 	}
	
	public void reset() {
		items = new Vector();
		actions = new Vector();
		scrollTop = 0;
		selected = 0;
		visibleCount = 0;
		maxWidth = -1;
		layout();
	}
	
	public void addItem(String item, String action) {
		items.addElement(item);
		actions.addElement(action);
		layout();
	}
	
	void drawUpArrow(Graphics g, int x, int y, int width, int height) {
		int dx;
		for (int t = 0; t < height; t++) {
			// The half-width at row t is t*width/height, kept in 16.16 fixed point, so a 6 by 6
			// arrow widens from 0 to 5 pixels each side of x; drawDownArrow runs the same rows in
			// reverse.
			dx = (t * width * 0x10000) / height;	
			g.drawLine(x - dx / 0x10000, y + t, x + dx / 0x10000, y + t);
		}
	}
	
	void drawDownArrow(Graphics g, int x, int y, int width, int height) { 
		int dx;
		for (int t = 0; t < height; t++) {
			dx = (width * 0x10000 * (height - t - 1)) / height;
			g.drawLine(x - dx / 0x10000, y + t, x + dx / 0x10000, y + t);
		}
	}

	void layout() {
		int textWidth;
		for (int t = 0; t < items.size(); t++) {
			textWidth = font.stringWidth((String)items.elementAt(t));
			if (textWidth > maxWidth) maxWidth = textWidth;
		}
		
		// 22 pixels wider than the widest item, which gives the 11-pixel text inset that paint
		// uses on each side.
		boxWidth = maxWidth + 3 + 19;
		
		int itemHeight = font.getHeight();
		
		boxHeight = 3 + 16 + items.size() * (itemHeight + 3);
		
		// Example: with a 12-pixel font, 5 items need 19 + 5*15 = 94; 20 items pass 208, so 189/15
		// = 12 rows show, the box becomes 199 high and scrolling turns on.
		if (boxHeight > 208) {
			visibleCount = (208 - 19) / (itemHeight + 3);
			scrollable = true;
			boxHeight = 3 + 16 + visibleCount * (itemHeight + 3);
		}
		else {
			visibleCount = items.size();
			scrollable = false;
		}
	}
	
	private void paint(Graphics g) {	
		int x, y, textWidth;
		int lineHeight = font.getHeight();
		int lineMargin = 1;
		String s;
		
		g.setFont(font);
		
		x = (176 - boxWidth) / 2;
		y = (208 - boxHeight) / 2;
		
		g.setColor(0x000000);
		g.fillRoundRect(x, y, boxWidth, boxHeight, 20, 20);
		
		g.setColor(0xfbd48d);
		g.fillRoundRect(x + 3, y + 3, boxWidth - 6, boxHeight - 6, 17, 17);
		
		g.setColor(0x000000);
		// Arrows appear only when items are hidden above or below the window.
		if (scrollable && scrollTop > 0) { 
			drawUpArrow(g, x + boxWidth / 2, y + 3, 6, 6);
		}
		
		if (scrollable && scrollTop < items.size() - visibleCount) {
			drawDownArrow(g, x + boxWidth / 2, y + boxHeight - 3 - 6, 6, 6);
		}
		
		x += 3 + 8;
		y += 3 + 8;
		
		for (int t = scrollTop; t < scrollTop + visibleCount; t++) {
			s = (String)items.elementAt(t);
			textWidth = font.stringWidth(s);
			
			if (t == scrollTop + selected) {
				g.setColor(0xe59920);
				g.fillRect(-2 + x, -2 + y, maxWidth + 4, lineHeight + 4);
				g.setColor(0xffffff);
			}
			else {
				g.setColor(0xffffff);
			}
			
			g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);			
			y += lineHeight + 3;
		}
	}
	
	public static void drawAll(Graphics g) {
		if (menus == null) {
			menus = new Vector();
		}
		
		if (menus.size() > 0) {
			g.setFont(font);
			for (int t = 0; t < menus.size(); t++) {
				OptionMenu menu = (OptionMenu)menus.elementAt(t);
				menu.paint(g);
			}			
		}
		
	}
	
 	public static boolean isActive() {
		if (menus == null) {
			menus = new Vector();
		}
		return menus.size() > 0;
	}
	
	public static void handleKey(int keyCode) {
		OptionMenu menu = (OptionMenu)menus.lastElement();
		if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4 || keyCode == -1 || keyCode == -3) {
			// At the window edge the window scrolls by one row instead, stopping at the first or
			// last item.
			if (menu.selected > 0) {
				menu.selected--;
			}
			else if (menu.scrollTop > 0) {
				menu.scrollTop--;
			}
		}
		else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM6 || keyCode == -2 || keyCode == -4) {
			if (menu.selected < menu.visibleCount - 1) {
				menu.selected++;
			} 
			else if (menu.scrollTop < menu.items.size() - menu.visibleCount) {
				menu.scrollTop++;
			}
		}
		else if (keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM9 || keyCode == -5) { 
			// The menu stays on the stack after a choice.
			menu.listener.onMenuChoice((String)menu.actions.elementAt(menu.scrollTop + menu.selected));
		}
	}
	
	

}

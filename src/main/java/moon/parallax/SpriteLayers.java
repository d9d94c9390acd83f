/*
 * Keeps four static doubly linked lists, for sprites, clip sprites, back images and text boxes,
 * which GameLoop.render draws each frame in that order. The add methods append at the tail, and
 * the clear methods unlink every node and null both ends. drawClipSprites first sorts its list so
 * deeper sprites are drawn first. The lists are shared by all callers, so items keep being drawn
 * until their list is cleared.
 */
package moon.parallax;

import javax.microedition.lcdui.Graphics;

public class SpriteLayers {
	static ItemNode backHead, backTail, spriteHead, spriteTail,
	clipHead, clipTail;
	static TextNode textHead, textTail;
	
	public static void addSprite(Sprite sprite) {
		ItemNode t = new ItemNode();
		// An empty list has a null head; the first node becomes both head and tail.
		if (spriteHead == null) {
			t.item = sprite;
			t.prev = null;
			t.next = null;
			spriteHead = t;
			spriteTail = t;
		}
		else {
			t.item = sprite;
			t.prev = spriteTail;
			t.next = null;
			spriteTail.next = t;
			spriteTail = t;
		}
	}

	public static void addClipSprite(Sprite sprite) {
		ItemNode t = new ItemNode();
		if (clipHead == null) {
			t.item = sprite;
			t.prev = null;
			t.next = null;
			clipHead = t;
			clipTail = t;
		}
		else {
			t.item = sprite;
			t.prev = clipTail;
			t.next = null;
			clipTail.next = t;
			clipTail = t;
		}
	}
	
	public static void addText(TextBox text) {
		TextNode t = new TextNode();
		if (textHead == null) {
			t.item = text;
			t.prev = null;
			t.next = null;
			textHead = t;
			textTail = t;
		}
		else {
			t.item = text;
			t.prev = textTail;
			t.next = null;
			textTail.next = t;
			textTail = t;
		}
	}
	
	public static void clearSprites() {
		// Each node's links and item are nulled as it is passed, and the tail is reset last.
		while (spriteHead != null) {
			spriteHead.prev = null;
			spriteHead.item = null;
			ItemNode next = spriteHead.next;
			spriteHead.next = null;
			spriteHead = next;
		}
		spriteTail = null;
	}

	public static void clearClipSprites() {
		while (clipHead != null) {
			clipHead.prev = null;
			clipHead.item = null;
			ItemNode next = clipHead.next;
			clipHead.next = null;
			clipHead = next;
		}
		clipTail = null;
	}

	public static void clearBack() {
		while (backHead != null) {
			backHead.prev = null;
			backHead.item = null;
			ItemNode next = backHead.next;
			backHead.next = null;
			backHead = next;
		}
		backTail = null;
	}
	
	public static void clearText() {
		while (textHead != null) {
			textHead.prev = null;
			textHead.item = null;
			TextNode next = textHead.next;
			textHead.next = null;
			textHead = next;
		}
		textTail = null;
	}
	
	public static void drawSprites(Graphics g) {
		ItemNode t = spriteHead;
		while (t != null) {
			g.drawImage(t.item.image.image, t.item.x, t.item.y, Graphics.LEFT | Graphics.TOP);
			t = t.next;
		}
	}
	
	// Moves deeper clip sprites toward the head of the list so they are drawn first
	public static void sortClipSprites() {
		ItemNode cur = clipHead;
		
		// A selection sort by descending depth that swaps Sprite references and leaves the nodes
		// in place; for example, depths 1,3,2 become 3,1,2 after the first pass and 3,2,1 after
		// the second.
		if (clipHead != null && cur.next != null) {
		while (cur.next != null) {
			ItemNode swapWith = null;
			boolean swap = false, unsorted = false;
			int depth = cur.item.depth;
			// swapWith ends as the deepest later node deeper than cur. unsorted records whether any
			// adjacent pair still rises in depth.
			for (ItemNode t = cur.next; t != null; t = t.next) {
				if (depth < t.item.depth) {
					swap = true;
					swapWith = t;
					depth = t.item.depth;
				}
				if (t.item.depth > t.prev.item.depth) {
					unsorted = true;
				}
			}
			if (swap == true) {
				Sprite tmp = cur.item;
				cur.item = swapWith.item;
				swapWith.item = tmp;
			} 
			// With no deeper node and no rising pair left, the rest is in order, so cur jumps to
			// the tail to end the loop.
			if (!swap && !unsorted) { 
				cur = clipTail;
			} else {
				cur = cur.next; 
			}
		}
		}
	}
	
	public static void drawClipSprites(Graphics g) {
		ItemNode t = clipHead;
		int cw = 0, ch = 0, px, py, clipW, clipH, cx, cy;
		sortClipSprites();
		// The clip set by render is saved and reapplied before each sprite, because clipRect
		// intersects with the current clip and would otherwise shrink from sprite to sprite.
		cx = g.getClipX();
		cy = g.getClipY();
		cw = g.getClipWidth();
		ch = g.getClipHeight();
		
		while (t != null) {
			clipW = t.item.clipWidth;
			clipH = t.item.clipHeight;
			g.setClip(cx, cy, cw, ch);
			if (clipW == 0 && clipH == 0) {
				g.drawImage(t.item.image.image, t.item.x, t.item.y, Graphics.LEFT | Graphics.TOP);
			}
			else {
				if (clipH == 0) {
					// A zero clip height means the full image height.
					g.clipRect(t.item.x, t.item.y, clipW, t.item.image.image.getHeight());
				}
				else {
					g.clipRect(t.item.x, t.item.y, clipW, clipH);
				}
				// Origins count cells, not pixels: with clipW 16 and originX 3 the image is drawn
				// 48 pixels to the left, so its fourth 16-wide column fills the clip.
				px = clipW * t.item.getOriginX();
				py = clipH * t.item.getOriginY();
				g.drawImage(t.item.image.image, t.item.x - px, t.item.y - py, Graphics.LEFT | Graphics.TOP);	
			}
			t = t.next;
		}
	}

	public static void drawBack(Graphics g) {
		ItemNode t = backHead;
		while (t != null) {
			g.drawImage(t.item.image.image, t.item.x, t.item.y, Graphics.LEFT | Graphics.TOP);
			t = t.next;
		}
	}

	public static void drawText(Graphics g) {
		TextNode t = textHead;
		int tW, tH, mW = 0, bT = 0, bL = 0;
		int[] x = new int[3], y = new int[3];
		for (int i = 0; i < 3; i++) {
			x[i] = 0;
			y[i] = 0;
		}
		
		while (t != null) {
			if (t.item.boxed == 1) {
				mW = 0;
				g.setFont(t.item.font);
				// Example: two lines of a 10-pixel font give a box 23 high; the box starts 3
				// pixels left of x and is 6 wider than the widest line.
				tH = g.getFont().getHeight() * t.item.lineCount + 3;
				for (int i = 0; i < t.item.lineCount; i++) {
					tW = g.getFont().stringWidth(t.item.lines[i]);
					if (mW < tW) {
						mW = tW;
					}
				}
				mW = mW + 6;
				bL = t.item.x - 3;
				bT = t.item.y;
				g.setColor(t.item.color);
				g.drawRect(bL, bT, mW, tH);
				// Types 1, 2 and 3 draw a pointer under the left quarter, right quarter or middle
				// of the box. It runs from two base points 12 apart to a tip 16 pixels lower,
				// leaning 10 pixels left, 10 pixels right or straight down, and fillArc fills its
				// inside.
				if (t.item.arrowType != 0) {
					g.setColor(t.item.fillColor);
					switch (t.item.arrowType) {
					case 1:
						x[2] = mW / 4;
						x[0] = bL + x[2] - 6;
						x[1] = bL + x[2] + 6;
						x[2] = bL + x[2] - 10;
						y[0] = (bT + tH - 5);
						y[1] = y[0];
						y[2] = y[0] + 16;
						g.fillArc(x[0] - 20, y[0] - 5, 33, 42, 35, 36);
						g.drawLine(x[2] + 2, y[2] - 3, x[2] + 2, y[2] - 3);
						g.setColor(t.item.color);
						g.drawLine(x[0], y[0], x[2], y[2]);
						g.drawLine(x[1], y[1], x[2] + 1, y[2]);
						break;
					case 2:
						x[2] = mW - mW / 4;
						x[0] = bL + x[2] - 6;
						x[1] = bL + x[2] + 6;
						x[2] = bL + x[2] + 10;
						y[0] = (bT + tH - 5);
						y[1] = y[0];
						y[2] = y[0] + 16;
						g.fillArc(x[0], y[0] - 5, 33, 42, 120, 25);
						g.drawLine(x[2] - 3, y[2] - 4, x[2] - 2, y[2] - 3);
						g.setColor(t.item.color);
						g.drawLine(x[0] - 2, y[0], x[2], y[2]);
						g.drawLine(x[1] - 2, y[1], x[2] + 1, y[2]);
						break;
					case 3:
						x[2] = mW / 2;
						x[0] = bL + x[2] - 6;
						x[1] = bL + x[2] + 6;
						x[2] = bL + x[2];
						y[0] = (bT + tH - 5);
						y[1] = y[0];
						y[2] = y[0] + 16;
						g.fillArc(x[0], y[0], 12, 32, 45, 90);
						g.setColor(t.item.color);
						g.drawLine(x[0] - 1, y[0], x[2], y[2]);
						g.drawLine(x[1], y[1], x[2] + 1, y[2]);
						break;
					}	
				}
				// The fill comes after the arrow, so it covers the 5 pixels where the arrow lines
				// start inside the border.
				g.setColor(t.item.fillColor);
				g.fillRect(bL + 1, bT + 1, mW - 1, tH - 1);	
				g.setColor(t.item.color);
				for (int i = 0; i < t.item.lineCount; i++) {
					// Lines are anchored at their bottom, so line i ends at y + fontHeight*(i+1)
					// plus 2, which keeps the text inside the box height.
					g.drawString(t.item.lines[i], t.item.x + 2, 
							t.item.y + g.getFont().getHeight() * (i + 1) + 2, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
			else {
				g.setFont(t.item.font);
				g.setColor(t.item.color);
				for (int i = 0; i < t.item.lineCount; i++) {
					g.drawString(t.item.lines[i], t.item.x, t.item.y + g.getFont().getHeight() * (i + 1), Graphics.LEFT | Graphics.BOTTOM);
				}
			}
			t = t.next;
		}
	}
}

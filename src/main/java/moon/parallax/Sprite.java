/*
 * Position, drawing depth, clip size and frame origin of one image, read directly by SpriteLayers.
 * A zero clip draws the whole image; otherwise originX and originY pick which clip-sized cell of
 * the image shows.
 */
package moon.parallax;

import moon.utils.ImageLoader;

public class Sprite {
	int x, y;
	int depth, clipWidth = 0, clipHeight = 0;
	int originX, originY;
	ImageLoader image;
	
	public void setImage(ImageLoader image) {
		this.image = image;
		originX = 0;
		originY = 0;
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;	
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public void setClip(int width, int height) {
		clipWidth = width;
		clipHeight = height;
	}
	
	public void setOriginX(int originX) {
		this.originX = originX;
	}
	
	public void setOriginY(int originY) {
		this.originY = originY;
	}
	
	public int getOriginX() {
		return originX;
	}
	
	public int getOriginY() {
		return originY;
	}
	
}

/*
 * Doubly linked list node holding one Sprite for SpriteLayers.
 */
package moon.parallax;

class ItemNode {
	public ItemNode next = null;
	public ItemNode prev = null;
	public Sprite item = null;
}

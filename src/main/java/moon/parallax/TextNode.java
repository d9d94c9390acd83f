/*
 * Doubly linked list node holding one TextBox for SpriteLayers.
 */
package moon.parallax;

class TextNode {
	public TextNode next = null;
	public TextNode prev = null;
	public TextBox item = null;
}

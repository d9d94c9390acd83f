/*
 * Adds clip sprites at depths 1, 5 and 3, sorts them, and walks SpriteLayers' private linked list
 * through its next links to show the deepest first: 5, 3, 1. The list is static, so it is cleared
 * at the end for the tests that follow.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import moon.parallax.Sprite;
import moon.parallax.SpriteLayers;

public class SpriteLayersTest {

    @Test
    public void deeperClipSpritesComeFirst() {
        for (int depth : new int[] {1, 5, 3}) {
            Sprite sprite = new Sprite();
            sprite.setDepth(depth);
            SpriteLayers.addClipSprite(sprite);
        }
        SpriteLayers.sortClipSprites();
        List<Object> depths = new ArrayList<Object>();
        for (Object node = GameDriver.get(SpriteLayers.class, "clipHead"); node != null;
                node = GameDriver.get(node, "next")) {
            depths.add(GameDriver.get(GameDriver.get(node, "item"), "depth"));
        }
        assertEquals(Arrays.asList(5, 3, 1), depths);
        SpriteLayers.clearClipSprites();
    }
}

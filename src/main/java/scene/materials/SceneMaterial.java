package scene.materials;

import org.rajawali3d.materials.b_2;

/**
 * Declares no members, so every behavior is inherited from b_2 unchanged.
 */
public class SceneMaterial extends b_2 {
}

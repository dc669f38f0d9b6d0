package scene.materials;

import org.rajawali3d.materials.Material;

/**
 * Declares no members, so every behavior is inherited from Material unchanged.
 */
public class SceneMaterial extends Material {
}

// Stand-in for Simulated's honey glue entity (stubs/ host): a box of glue with a UUID.
package dev.simulated_team.simulated.content.entities.honey_glue;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class HoneyGlueEntity extends Entity {
    public HoneyGlueEntity(UUID uuid, AABB box) { super(uuid, box); }
    public void setBounds(AABB box) { setBoundingBox(box); }
}

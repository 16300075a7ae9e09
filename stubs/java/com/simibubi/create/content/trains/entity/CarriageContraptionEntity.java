// Stand-in for Create's com.simibubi.create.content.trains.entity.CarriageContraptionEntity: the entity of one loaded
// carriage, carrying its contraption (its blocks); riders are its passengers.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class CarriageContraptionEntity extends Entity {
    private final Contraption contraption;

    public CarriageContraptionEntity(Level level) {
        this(level, new Contraption());
    }

    public CarriageContraptionEntity(Level level, Contraption contraption) {
        super(level);
        this.contraption = contraption;
    }

    public Contraption getContraption() {
        return contraption;
    }
}

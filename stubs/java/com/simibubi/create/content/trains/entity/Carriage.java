// Stand-in for Create's com.simibubi.create.content.trains.entity.Carriage: one carriage of a train and its entity
// while loaded (null when unloaded).
package com.simibubi.create.content.trains.entity;

import java.util.function.Consumer;

public class Carriage {
    private CarriageContraptionEntity entity;

    public Carriage() {
    }

    public Carriage(CarriageContraptionEntity entity) {
        this.entity = entity;
    }

    /** Loads (or with null unloads) the carriage's entity. */
    public void setEntity(CarriageContraptionEntity entity) {
        this.entity = entity;
    }

    public CarriageContraptionEntity anyAvailableEntity() {
        return entity;
    }

    public void forEachPresentEntity(Consumer<CarriageContraptionEntity> action) {
        if (entity != null) {
            action.accept(entity);
        }
    }
}

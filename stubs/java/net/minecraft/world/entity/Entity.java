// Stand-in for Minecraft's net.minecraft.world.entity.Entity: something with a level, a position and passengers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final List<Entity> passengers = new ArrayList<>();
    private Level level;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** Yaw and pitch in degrees, as Minecraft measures them (yaw 0 faces +z, pitch 90 faces down). */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isAlive() {
        return !removed;
    }

    /**
     * This only sets the flag; Minecraft's discard also takes the entity out of its level.
     */
    public void discard() {
        removed = true;
    }

    public double distanceTo(Entity other) {
        return position.distanceTo(other.position);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public double distanceToSqr(double x, double y, double z) {
        return distanceToSqr(new Vec3(x, y, z));
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    /**
     * This only appends; Minecraft also makes this entity the passenger's vehicle.
     */
    public void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }
}

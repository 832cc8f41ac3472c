package com.jalvedex.game;

/**
 * Stand-in for the game script engine's function object, which this project does not hold: it
 * only names the script function it stands for.
 */
public class ObjNative {
    public final String name;

    public ObjNative(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

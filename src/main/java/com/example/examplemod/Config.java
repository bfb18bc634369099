package com.example.examplemod;

import net.neoforged.neoforge.common.ModConfigSpec;

// An example config class. This is not required, but it's a good idea to have one to keep your config organized.
// Demonstrates how to use Neo's config APIs
public class Config
{
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue SOME_TOGGLE = BUILDER
            .define("someToggle", false);

    /**
     * Build only after every define call; anything defined on BUILDER later is not in SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}

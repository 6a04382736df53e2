// Stand-in for the Paper API.
package org.bukkit.potion;

/**
 * Carries only a type and an amplifier, while Bukkit's PotionEffect also has a duration.
 */
public record PotionEffect(PotionEffectType type, int amplifier) {
    public int getAmplifier() { return amplifier; }
}

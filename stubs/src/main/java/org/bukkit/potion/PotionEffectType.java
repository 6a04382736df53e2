// Stand-in for the Paper API.
package org.bukkit.potion;

/**
 * Only four effect types exist here, while Bukkit defines many more.
 */
public enum PotionEffectType { SPEED, JUMP_BOOST, SLOW_FALLING, LEVITATION }

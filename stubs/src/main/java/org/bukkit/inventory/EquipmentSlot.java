// Stand-in for the Paper API.
package org.bukkit.inventory;

public enum EquipmentSlot { HEAD, CHEST, LEGS, FEET, HAND, OFF_HAND }

// Stand-in for the Paper API.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getValue();
}

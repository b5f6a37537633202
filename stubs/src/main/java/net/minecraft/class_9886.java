// Stand-in for Minecraft's tool material (not the real class): the vanilla materials this mod uses.
package net.minecraft;

public final class class_9886 {
    public static final class_9886 field_52585 = new class_9886("wood");
    public static final class_9886 field_52586 = new class_9886("stone");
    public static final class_9886 field_52587 = new class_9886("iron");
    public static final class_9886 field_52588 = new class_9886("diamond");
    public static final class_9886 field_52589 = new class_9886("gold");
    public static final class_9886 field_52590 = new class_9886("netherite");

    private final String name;

    private class_9886(String name) {
        this.name = name;
    }

    /** Sword settings of this material. */
    public class_1792.class_1793 method_61662(class_1792.class_1793 settings, float attackDamage, float attackSpeed) {
        // Only forwards to the tool settings; vanilla also sets durability, repair items and
        // enchantability.
        return settings.tool(this, attackDamage, attackSpeed);
    }

    @Override
    public String toString() {
        return name;
    }
}

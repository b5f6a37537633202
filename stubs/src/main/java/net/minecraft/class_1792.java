// Stand-in for Minecraft's item (not the real class): its settings and what this mod calls.
package net.minecraft;

public class class_1792 {
    private final class_1793 settings;

    public class_1792(class_1793 settings) {
        this.settings = settings;
    }

    public int method_7882() {
        return settings.maxCount;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** The name shown for a stack of this item: its translation key. */
    public class_2561 method_7864(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Item settings; the tool and armor parts are only kept. */
    public static class class_1793 {
        int maxCount = 64;
        class_5321<class_1792> registryKey;
        Object material;
        Object equipmentType;
        float attackDamage;
        float attackSpeed;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.registryKey = key;
            return this;
        }

        /** Armor of the given material for the given slot. */
        public class_1793 method_66332(class_1741 material, class_8051 type) {
            // Count stays 64; Minecraft's armor settings add durability, making it 1.
            this.material = material;
            this.equipmentType = type;
            return this;
        }

        /** Pickaxe of the given material. */
        public class_1793 method_66330(class_9886 material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        /** Axe of the given material. */
        public class_1793 method_67190(class_9886 material, float attackDamage, float attackSpeed) {
            return tool(material, attackDamage, attackSpeed);
        }

        class_1793 tool(class_9886 material, float attackDamage, float attackSpeed) {
            // Same for tools: no durability, count stays 64.
            this.material = material;
            this.attackDamage = attackDamage;
            this.attackSpeed = attackSpeed;
            return this;
        }
    }
}

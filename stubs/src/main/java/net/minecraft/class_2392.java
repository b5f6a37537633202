// Stand-in for Minecraft's item stack particle effect (not the real class): a particle showing an item stack.
package net.minecraft;

public class class_2392 implements class_2394 {
    private final class_2396<class_2392> type;
    private final class_1799 stack;

    public class_2392(class_2396<class_2392> type, class_1799 stack) {
        this.type = type;
        this.stack = stack;
    }

    public class_1799 method_10289() {
        return stack;
    }

    @Override
    public class_2396<?> method_10295() {
        return type;
    }

    @Override
    public String toString() {
        return type + "(" + stack + ")";
    }
}

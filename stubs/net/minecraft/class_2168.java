// Stand-in for Minecraft's ServerCommandSource (class_2168): prints to the console.
package net.minecraft;

import java.util.function.Supplier;

public record class_2168(String method_9214, int level) {

    public boolean method_9259(int required) {
        return level >= required;
    }

    public void method_9213(class_2561 message) {
        System.out.println("[error] " + message);
    }

    /**
     * broadcastToOps is ignored here; in Minecraft, true can also relay the feedback to other
     * operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        System.out.println(feedback.get());
    }
}

// Stand-in for Minecraft's PlayerEntity (class_1657): prints what reaches its screen.
package net.minecraft;

public class class_1657 {

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message);
    }
}

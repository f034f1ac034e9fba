// Stand-in for the Locks mod's lock item: using it locks the block.
package melonslise.locks.common.item;

import net.minecraft.class_1269;
import net.minecraft.class_1838;
import net.minecraft.class_7923;

public class LockItem {

    public class_1269 useOn(class_1838 context) {
        System.out.println("[Locks] Locked " + class_7923.field_41175.method_10221(
                context.method_8045().method_8320(context.method_8037()).method_26204()));
        return class_1269.field_5812;
    }
}

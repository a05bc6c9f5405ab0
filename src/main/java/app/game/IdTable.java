/*
 * Maps ids to a fixed table of slots, each holding a SpriteFrame parsed from simpleSprite bytes.
 * allocSlot reuses the slot that already holds an id, else takes the first free slot, else moves
 * every entry down one and puts the id at slot 0.
 */
package app.game;

import app.engine.Log;

public abstract class IdTable {
   /**
    * The arrays are sized from this value when the class loads, so a later change leaves them at
    * the old length.
    */
   public static int slotCount = 20;
   public static int[] slotIds;
   public static boolean[] slotUsed;
   public static SpriteFrame[] slotSprites;

   /**
    * Any exception is logged and gives -1.
    */
   public static int allocSlot(int id) {
      try {
         int i;
         for (i = 0; i < slotCount; ++i) {
            if (slotUsed[i] && slotIds[i] == id) {
               return i;
            }
         }

         for (i = 0; i < slotCount; ++i) {
            if (!slotUsed[i]) {
               slotIds[i] = id;
               slotUsed[i] = true;
               slotSprites[i] = new SpriteFrame(true, id);
               return i;
            }
         }

         // table full: shift everything down one slot and put the new id first
         for (i = slotCount - 1; i >= 0; --i) {
            // Skipping the last index lets its entry drop off: with 20 slots, slot 19 is
            // overwritten by slot 18.
            if (i != slotCount - 1) {
               slotIds[i + 1] = slotIds[i];
               slotSprites[i + 1] = slotSprites[i];
            }
         }

         slotSprites[0] = null;
         slotIds[0] = id;
         slotSprites[0] = new SpriteFrame(true, id);
         return 0;
      } catch (Exception e) {
         Log.printError(e);
         Log.printLine("no id");
         return -1;
      }
   }

   static {
      slotIds = new int[slotCount];
      slotUsed = new boolean[slotCount];
      slotSprites = new SpriteFrame[slotCount];
   }
}

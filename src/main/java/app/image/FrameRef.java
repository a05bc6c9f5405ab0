package app.image;

/**
 * Each constructor fixes kind: 1 for the id and value tables, 2 for cellY alone.
 */
public class FrameRef {
   public int cellX;
   public int cellY;
   public int[] cellIds;
   public int[] cellValues;
   public int kind = -1;

   public FrameRef(int[] cellIds, int[] cellValues) {
      this.kind = 1;
      this.cellIds = cellIds;
      this.cellValues = cellValues;
   }

   public FrameRef(int cellY) {
      this.kind = 2;
      this.cellY = cellY;
   }
}

package app.image;

/**
 * Each constructor fixes kind: 1 for the from and to colour tables, 2 for toColor alone.
 */
public class Palette {
   public int fromColor;
   public int toColor;
   public int[] fromColors;
   public int[] toColors;
   public int kind = -1;

   public Palette(int[] fromColors, int[] toColors) {
      this.kind = 1;
      this.fromColors = fromColors;
      this.toColors = toColors;
   }

   public Palette(int toColor) {
      this.kind = 2;
      this.toColor = toColor;
   }
}

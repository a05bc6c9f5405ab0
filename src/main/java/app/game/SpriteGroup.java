/*
 * Builds a composite from dataSprite records plus an optional attrSprite cell map. The constructor
 * must load the frames first, since loadLayout reads their sizes. partCount SpriteFrames come from
 * the stream entries just before baseIndex. The layout record at baseIndex then lists entries that
 * each point either to one of those frames (bit 15 set) or to an image in a bin. paint recomputes
 * screen culling and draws layer -1 entries, while paintLayer reuses the visibility from the last
 * paint call.
 */
package app.game;

import java.io.DataInputStream;

import app.engine.GameCanvas;
import app.engine.Log;

/**
 * A layout of entries, each either a SpriteFrame from parts or an image from a part bin, placed
 * relative to originX/originY, with an optional cell map from attrSprite.
 */
public class SpriteGroup {
   protected int baseIndex;
   protected int mapIndex;
   public SpriteFrame[] parts;
   protected int partCount;
   protected int indexShift;
   protected int frameCount;
   public int width;
   public int height;
   protected int[] dx;
   protected int[] dy;
   protected int[] binIds;
   protected int[] packed;
   protected int[] partW;
   protected int[] partH;
   private int[] layerIndex;
   private int[] tmpLayer;
   private int[] animFlags;
   private int[] visibleFlags;
   protected int layeredCount;
   protected int[] partIndex;
   protected int[] transform;
   protected int[] isSprite;
   protected int originX;
   protected int originY;
   protected int layerType;
   protected int mapWidth;
   protected int mapHeight;
   protected int entryCount;
   protected int cellCount;
   protected int[] cellIndices;
   protected int[] cellValues;
   protected int animTime = 0;
   protected int animStep = 0;

   public SpriteGroup(int partCount, int baseIndex, int mapIndex, int indexShift) {
      this.partCount = partCount;
      this.indexShift = indexShift;
      this.baseIndex = baseIndex;
      this.mapIndex = mapIndex;
      this.parts = new SpriteFrame[partCount];
      this.initParts();
      this.loadLayout(baseIndex);
   }

   private void initParts() {
      try {
         if (this.partCount > 0) {
            int i = 0;

            for (i = 0; i < this.partCount; ++i) {
               // Example: baseIndex 50, partCount 3 and indexShift 0 give frame ids 47, 48 and 49;
               // a positive indexShift moves the range further back.
               int frameId = this.baseIndex - this.partCount + i - this.indexShift;
               this.parts[i] = new SpriteFrame(false, frameId);
            }
         }

      } catch (Exception e) {
         // An exception stops the loop and leaves the remaining parts null.
         Log.printError(e);
      }
   }

   /**
    * Layout record: u8 entry count, u16 width, u16 height, then per entry u16 packed word, u8 bin,
    * s8 layer, s16 dx and s16 dy, with no extra byte after layered entries. Any error is logged
    * and leaves the group partly built.
    */
   protected void loadLayout(int index) {
      try {
         DataInputStream stream = GameScreen.dataSprite.seekTo(index);
         this.frameCount = stream.readUnsignedByte();
         this.width = stream.readUnsignedShort();
         this.height = stream.readUnsignedShort();
         this.partIndex = new int[this.frameCount];
         this.packed = new int[this.frameCount];
         this.binIds = new int[this.frameCount];
         this.layerIndex = new int[this.frameCount];
         this.visibleFlags = new int[this.frameCount];
         this.animFlags = new int[this.frameCount];
         this.dx = new int[this.frameCount];
         this.dy = new int[this.frameCount];
         this.tmpLayer = new int[this.frameCount];
         this.transform = new int[this.frameCount];
         this.isSprite = new int[this.frameCount];
         this.partH = new int[this.frameCount];
         this.partW = new int[this.frameCount];

         for (int i = 0; i < this.frameCount; ++i) {
            // low 12 bits: part index, bits 12-14: transform, bit 15: sub-sprite flag
            this.packed[i] = stream.readUnsignedShort();
            this.partIndex[i] = this.packed[i] & 4095;
            this.transform[i] = this.packed[i] >> 12 & 7;
            this.isSprite[i] = this.packed[i] >> 15;
            this.binIds[i] = stream.readUnsignedByte();
            this.layerIndex[i] = stream.readByte();
            this.tmpLayer[i] = -1;
            this.animFlags[i] = 0;
            // layeredCount counts entries bound to a layer. Such entries are drawn only by
            // paintLayer, never by paint.
            if (this.layerIndex[i] != -1) {
               ++this.layeredCount;
            }

            this.dx[i] = stream.readShort();
            this.dy[i] = stream.readShort();
            this.visibleFlags[i] = 0;
            if (this.isSprite[i] == 1) {
               // A sprite entry's index must be below partCount, and its size comes from that
               // frame's stored width and height.
               this.partW[i] = this.parts[this.partIndex[i]].frameWidth;
               this.partH[i] = this.parts[this.partIndex[i]].frameHeight;
            } else {
               // Bin entries fetch the image only to measure it, which can decode it or, with a
               // cached loader, evict another image.
               this.partW[i] = SpriteFrame.getResource(this.binIds[i]).getImageAt(this.partIndex[i]).getWidth();
               this.partH[i] = SpriteFrame.getResource(this.binIds[i]).getImageAt(this.partIndex[i]).getHeight();
            }
         }

         stream.close();
         // A negative mapIndex skips the cell map and leaves the map arrays null.
         if (this.mapIndex >= 0) {
            stream = GameScreen.attrSprite.seekTo(this.mapIndex);
            this.layerType = stream.readUnsignedByte();
            // Only type 1 carries a map; any other type reads just the type byte.
            if (this.layerType == 1) {
               this.mapWidth = stream.readShort();
               this.mapHeight = stream.readShort();
               this.entryCount = stream.readUnsignedShort();
               this.cellCount = this.mapHeight * this.mapWidth;
               this.cellIndices = new int[this.entryCount];
               this.cellValues = new int[this.cellCount];

               for (int i = 0; i < this.cellCount; ++i) {
                  this.cellValues[i] = -1;
               }

               for (int i = 0; i < this.entryCount; ++i) {
                  // Unlisted cells keep -1. Each entry names a cell by a signed short index, which
                  // must be below mapWidth * mapHeight.
                  this.cellIndices[i] = stream.readShort();
                  this.cellValues[this.cellIndices[i]] = stream.readUnsignedByte();
               }
            }

            stream.close();
         }

      } catch (Exception e) {
         Log.printError(e);
      }
   }

   /**
    * Marks an entry visible when its box overlaps the 176 by 220 screen area. Example: originX
    * -30, dx 10 and width 16 give a right edge of -4, so the entry is hidden; width 24 gives 4, so
    * it is visible.
    */
   protected void updateVisibility() {
      for (int i = 0; i < this.frameCount; ++i) {
         if (this.dx[i] + this.originX + this.partW[i] > 0 && this.dx[i] + this.originX < 176 && this.dy[i] + this.originY + this.partH[i] > 0 && this.dy[i] + this.originY < 220) {
            this.visibleFlags[i] = 1;
         } else {
            this.visibleFlags[i] = 0;
         }
      }

   }

   public void paint() {
      this.updateVisibility();

      // Entries are drawn from last to first: sprite entries through the frame's draw and bin
      // entries with their own transform.
      for (int i = this.frameCount - 1; i >= 0; --i) {
         if (this.visibleFlags[i] != 0) {
            if (this.isSprite[i] == 1) {
               if (this.layerIndex[i] == -1) {
                  this.parts[this.partIndex[i]].draw(this.originX + this.dx[i], this.originY + this.dy[i]);
               }
            } else if (this.layerIndex[i] == -1) {
               GameCanvas.drawImage(SpriteFrame.getResource(this.binIds[i]).getImageAt(this.partIndex[i]), this.originX + this.dx[i], this.originY + this.dy[i], this.transform[i]);
            }
         }
      }

   }

   protected void paintLayer(int layer) {
      // Reads visibleFlags without recomputing them, so paint must run first after originX or
      // originY changes.
      for (int i = this.frameCount - 1; i >= 0; --i) {
         if (this.visibleFlags[i] != 0) {
            if (this.isSprite[i] == 1) {
               if (this.layerIndex[i] == layer) {
                  this.parts[this.partIndex[i]].draw(this.originX + this.dx[i], this.originY + this.dy[i]);
               }
            } else if (this.layerIndex[i] == layer) {
               GameCanvas.drawImage(SpriteFrame.getResource(this.binIds[i]).getImageAt(this.partIndex[i]), this.originX + this.dx[i], this.originY + this.dy[i], this.transform[i]);
            }
         }
      }

   }
}

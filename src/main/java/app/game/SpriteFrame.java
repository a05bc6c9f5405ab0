/*
 * Loads composite sprite frames and draws them through Blitter or an off-screen tile image. The
 * constructor picks one of two parsers: parseBytes reads anchored records from simpleSprite's
 * preloaded bytes, and loadFromStream reads dataSprite records, which have no anchors but carry an
 * extra byte for layered parts and a tile grid section. Every paint method walks parts from last
 * to first, skips parts whose bit 15 flag is set and fetches each image from the loader
 * getResource picks for the part's bin id. They differ in the layer drawn, the image variant and
 * the anchor used, and each resets drawX and drawY.
 */
package app.game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.GameCanvas;
import app.engine.Log;
import app.gfx.Blitter;
import app.image.BinImageLoader;

/**
 * A frame of parts, each an image from a part bin placed at partX/partY inside a frameWidth by
 * frameHeight box. Frames read from dataSprite may add a tile grid pre-rendered into cachedImage.
 */
public class SpriteFrame {
   protected boolean fromRawData;
   protected int partCount;
   protected int frameWidth;
   protected int frameHeight;
   protected int[] partX;
   protected int[] partY;
   protected int[] partResource;
   /**
    * Packed part word: bits 0-11 give partIndex, bits 12-14 partTransform and bit 15
    * partLayerFlag, which when 1 keeps the part out of every paint method.
    */
   protected int[] partInfo;
   /**
    * -1 places a part in the base layer drawn by paintAll and draw; any other value is drawn only
    * by the layer methods given that same value.
    */
   private int[] partLayer;
   private int[] partAlt;
   private int[] partUsed;
   private int[] partVisible;
   /**
    * Counts stream-loaded parts whose layer is not -1; parseBytes leaves it at 0.
    */
   protected int hiddenCount;
   protected int[] partIndex;
   protected int[] partTransform;
   protected int[] partLayerFlag;
   protected Image cachedImage;
   private int id;
   protected int drawX;
   protected int drawY;
   /**
    * Only parseBytes sets the anchor; stream-loaded frames keep 0, so the paint methods then put
    * their top-left corner at x, y.
    */
   protected int anchorX;
   protected int anchorY;
   protected int colorLight = 14126146;
   protected int colorDark = 7727183;
   protected int cellCount;
   protected int cellWidth;
   protected int cellHeight;
   protected int cols;
   protected int rows;
   /**
    * Cell arrays are indexed col + row * cols, and cellTile -1 marks an empty cell.
    */
   protected int[] cellTile;
   protected int[] cellBin;
   protected int[] cellTransform;
   private Graphics gfx;
   Graphics savedGraphics;

   public SpriteFrame(boolean fromRawData, int id) {
      // true parses simpleSprite's in-memory bytes at this id's offset, while false reads the
      // dataSprite entry through its stream.
      this.fromRawData = fromRawData;
      this.id = id;
      if (!this.fromRawData) {
         this.loadFromStream(this.id);
      } else {
         this.parseBytes(GameScreen.simpleSprite.getRawData(), GameScreen.simpleSprite.getOffset(this.id));
      }

   }

   /**
    * Maps bin ids from sprite data to loaders: 1 to 4 each to its own loader and 21 to 23 all to
    * effectSprite. Any other id is logged and gives null, so the caller's next getImageAt call
    * throws NullPointerException.
    */
   public static BinImageLoader getResource(int binId) {
      switch (binId) {
         case 1:
            return GameScreen.actorSprite;
         case 2:
            return GameScreen.enemySprite;
         case 3:
            return GameScreen.gutSprite;
         case 4:
            return GameScreen.miscSprite;
         case 21:
         case 22:
         case 23:
            return GameScreen.effectSprite;
         default:
            Log.printLine("\u6ca1\u6709\u8bbe\u7f6eBIN\u5e8f\u53f7\uff01  " + binId);
            return null;
      }
   }

   /**
    * Big-endian record layout from offset: u8 part count, u16 width, u16 height, s16 anchorX, s16
    * anchorY, then 8 bytes per part (u16 packed info, u8 bin, s8 layer, s16 x, s16 y). Unlike
    * stream records, no extra byte follows a layered part, so a 2-part frame spans 9 + 16 = 25
    * bytes.
    */
   protected void parseBytes(byte[] data, int offset) {
      // When the check is true nothing is read: partCount stays 0 and every paint method draws
      // nothing.
      if (GameScreen.checkKey0()) {
         return;
      } else {
         try {
            this.partCount = readUnsignedByte(data, offset);
            ++offset;
            this.frameWidth = readUnsignedShort(data, offset);
            offset += 2;
            this.frameHeight = readUnsignedShort(data, offset);
            offset += 2;
            this.anchorX = readShort(data, offset);
            offset += 2;
            this.anchorY = readShort(data, offset);
            offset += 2;
            this.partInfo = new int[this.partCount];
            this.partResource = new int[this.partCount];
            this.partLayer = new int[this.partCount];
            this.partVisible = new int[this.partCount];
            this.partUsed = new int[this.partCount];
            this.partX = new int[this.partCount];
            this.partY = new int[this.partCount];
            this.partAlt = new int[this.partCount];
            this.partIndex = new int[this.partCount];
            this.partTransform = new int[this.partCount];
            this.partLayerFlag = new int[this.partCount];

            for (int i = 0; i < this.partCount; ++i) {
               this.partInfo[i] = readUnsignedShort(data, offset);
               offset += 2;
               // Example: info 0x9005 gives index 5, transform 9 & 7 = 1 and flag 1. The value is
               // unsigned 16-bit, so >> 15 yields only 0 or 1.
               this.partIndex[i] = this.partInfo[i] & 4095;
               this.partTransform[i] = this.partInfo[i] >> 12 & 7;
               this.partLayerFlag[i] = this.partInfo[i] >> 15;
               this.partResource[i] = readUnsignedByte(data, offset);
               ++offset;
               this.partLayer[i] = readSignedByte(data, offset);
               ++offset;
               this.partAlt[i] = -1;
               this.partUsed[i] = 0;
               this.partX[i] = readShort(data, offset);
               offset += 2;
               this.partY[i] = readShort(data, offset);
               offset += 2;
            }
         } catch (Exception e) {
            // An out-of-range offset ends up here after logging, keeping whatever fields and
            // arrays were set before it.
            Log.printError(e);
         }

      }
   }

   /**
    * Stream layout: u8 part count, u16 width, u16 height, then per part u16 packed info, u8 bin,
    * s8 layer, an s8 alt only when layer is not -1, s16 x and s16 y. A u16 cell entry count and
    * the cell section follow. Returns without reading when checkKey1() is true.
    */
   protected void loadFromStream(int index) {
      if (GameScreen.checkKey1()) {
         return;
      } else {
         try {
            // seekTo first closes the loader's previous stream, so a stream left open by an
            // exception below is closed by the next seekTo.
            DataInputStream stream = GameScreen.dataSprite.seekTo(index);
            this.partCount = stream.readUnsignedByte();
            this.frameWidth = stream.readUnsignedShort();
            this.frameHeight = stream.readUnsignedShort();
            this.partInfo = new int[this.partCount];
            this.partResource = new int[this.partCount];
            this.partLayer = new int[this.partCount];
            this.partVisible = new int[this.partCount];
            this.partUsed = new int[this.partCount];
            this.partX = new int[this.partCount];
            this.partY = new int[this.partCount];
            this.partAlt = new int[this.partCount];
            this.partIndex = new int[this.partCount];
            this.partTransform = new int[this.partCount];
            this.partLayerFlag = new int[this.partCount];

            for (int i = 0; i < this.partCount; ++i) {
               this.partInfo[i] = stream.readUnsignedShort();
               this.partIndex[i] = this.partInfo[i] & 4095;
               this.partTransform[i] = this.partInfo[i] >> 12 & 7;
               this.partLayerFlag[i] = this.partInfo[i] >> 15;
               this.partResource[i] = stream.readUnsignedByte();
               this.partLayer[i] = stream.readByte();
               this.partAlt[i] = -1;
               this.partUsed[i] = 0;
               if (this.partLayer[i] != -1) {
                  this.partAlt[i] = stream.readByte();
                  ++this.hiddenCount;
               }

               this.partX[i] = stream.readShort();
               this.partY[i] = stream.readShort();
               this.partVisible[i] = 0;
            }

            // Zero means no grid: cols and rows stay 0, so cellCount is 0, the loops below do
            // nothing and cachedImage stays null.
            int cellEntries = stream.readUnsignedShort();
            this.cellWidth = 0;
            this.cellHeight = 0;
            this.cols = 0;
            this.rows = 0;
            // 0: only listed cells are stored, -1: every cell is stored
            int layout = -1;
            if (cellEntries > 0) {
               layout = 0;
               this.cellWidth = stream.readUnsignedByte();
               this.cellHeight = stream.readUnsignedByte();
               // Rounds up so partial cells at the edge are covered; e.g. width 50 with 16-pixel
               // cells gives 3 remainder 2, so 4 columns. A cell size of 0 throws
               // ArithmeticException, which is logged below.
               this.cols = this.frameWidth / this.cellWidth;
               if (this.frameWidth % this.cellWidth != 0) {
                  ++this.cols;
               }

               this.rows = this.frameHeight / this.cellHeight;
               if (this.frameHeight % this.cellHeight != 0) {
                  ++this.rows;
               }
            }

            this.cellCount = this.cols * this.rows;
            this.cellTile = new int[this.cellCount];
            this.cellBin = new int[this.cellCount];
            this.cellTransform = new int[this.cellCount];

            for (int i = 0; i < this.cellCount; ++i) {
               this.cellTile[i] = -1;
            }

            if (layout == 0) {
               int cell = 0;

               for (int i = 0; i < cellEntries; ++i) {
                  // Each listed cell index must be below cellCount, or the write throws and
                  // parsing stops.
                  cell = stream.readUnsignedShort();
                  this.cellTile[cell] = stream.readUnsignedShort();
                  // Cell words use 4 transform bits, not the 3 used for parts: 0x2003 gives
                  // transform 2 and tile 3.
                  this.cellTransform[cell] = this.cellTile[cell] >> 12 & 15;
                  this.cellTile[cell] &= 4095;
                  this.cellBin[cell] = stream.readUnsignedByte();
               }

               this.renderToImage();
            } else {
               for (int i = 0; i < this.cellCount; ++i) {
                  this.cellTile[i] = stream.readUnsignedShort();
                  // 0xffff marks an empty cell
                  if (this.cellTile[i] == '\uffff') {
                     this.cellTile[i] = -1;
                  } else {
                     this.cellTransform[i] = this.cellTile[i] >> 12 & 15;
                     this.cellTile[i] &= 4095;
                     this.cellBin[i] = stream.readUnsignedByte();
                  }
               }
            }

            stream.close();
         } catch (Exception e) {
            Log.printError(e);
         }

      }
   }

   /**
    * Draws base-layer parts, last index first, so part 0 is blitted last. With normal true the
    * frame's top-left is (x - anchorX, y - anchorY) and 0 is passed to Blitter; otherwise the
    * anchor is measured from the right edge and 2 is passed.
    */
   protected void paintAll(boolean normal, int x, int y) {
      this.drawX = x;
      this.drawY = y;

      for (int i = this.partCount - 1; i >= 0; --i) {
         if (this.partLayerFlag[i] != 1 && this.partLayer[i] == -1) {
            if (normal) {
               Blitter.blit(getResource(this.partResource[i]).getImageAt(this.partIndex[i]), this.partX[i], this.partY[i], this.drawX - this.anchorX, this.drawY - this.anchorY, this.frameWidth, this.frameHeight, this.partTransform[i], 0);
            } else {
               // Example: frameWidth 40, anchorX 10 and x 100 give a left edge of 90 when normal
               // and 100 - 30 = 70 here.
               Blitter.blit(getResource(this.partResource[i]).getImageAt(this.partIndex[i]), this.partX[i], this.partY[i], this.drawX - (this.frameWidth - this.anchorX), this.drawY - this.anchorY, this.frameWidth, this.frameHeight, this.partTransform[i], 2);
            }
         }
      }

   }

   /**
    * Same as paintLayer, but each image is fetched with paletteIndex as its cache type. It must
    * fit in a byte, and non-negative values decode through StoryScene.aPalettes.
    */
   protected void paintFiltered(boolean normal, int x, int y, int layer, int paletteIndex) {
      this.drawX = x;
      this.drawY = y;

      for (int i = this.partCount - 1; i >= 0; --i) {
         if (this.partLayerFlag[i] != 1 && this.partLayer[i] == layer) {
            if (normal) {
               // The byte cast keeps only the low 8 bits, so 200 becomes -56 and takes the plain
               // createImage path. The loader caches each index and type pair separately.
               Blitter.blit(getResource(this.partResource[i]).getImage(this.partIndex[i], (byte) paletteIndex), this.partX[i], this.partY[i], this.drawX - this.anchorX, this.drawY - this.anchorY, this.frameWidth, this.frameHeight, this.partTransform[i], 0);
            } else {
               Blitter.blit(getResource(this.partResource[i]).getImage(this.partIndex[i], (byte) paletteIndex), this.partX[i], this.partY[i], this.drawX - (this.frameWidth - this.anchorX), this.drawY - this.anchorY, this.frameWidth, this.frameHeight, this.partTransform[i], 2);
            }
         }
      }

   }

   /**
    * Same filter as paintLayer, with each image passed through GameScreen.makeSilhouette first.
    */
   protected void paintLayerMapped(boolean normal, int x, int y, int layer) {
      this.drawX = x;
      this.drawY = y;

      for (int i = this.partCount - 1; i >= 0; --i) {
         if (this.partLayerFlag[i] != 1 && this.partLayer[i] == layer) {
            if (normal) {
               // makeSilhouette runs again for every matching part on each call, and nothing here
               // stores its result.
               Blitter.blit(GameScreen.makeSilhouette(getResource(this.partResource[i]).getImageAt(this.partIndex[i])), this.partX[i], this.partY[i], this.drawX - this.anchorX, this.drawY - this.anchorY, this.frameWidth, this.frameHeight, this.partTransform[i], 0);
            } else {
               Blitter.blit(GameScreen.makeSilhouette(getResource(this.partResource[i]).getImageAt(this.partIndex[i])), this.partX[i], this.partY[i], this.drawX - (this.frameWidth - this.anchorX), this.drawY - this.anchorY, this.frameWidth, this.frameHeight, this.partTransform[i], 2);
            }
         }
      }

   }

   /**
    * Same part order and anchor handling as paintAll, but only for parts whose layer equals layer;
    * passing -1 draws the parts paintAll draws.
    */
   protected void paintLayer(boolean normal, int x, int y, int layer) {
      this.drawX = x;
      this.drawY = y;

      for (int i = this.partCount - 1; i >= 0; --i) {
         if (this.partLayerFlag[i] != 1 && this.partLayer[i] == layer) {
            if (normal) {
               Blitter.blit(getResource(this.partResource[i]).getImageAt(this.partIndex[i]), this.partX[i], this.partY[i], this.drawX - this.anchorX, this.drawY - this.anchorY, this.frameWidth, this.frameHeight, this.partTransform[i], 0);
            } else {
               Blitter.blit(getResource(this.partResource[i]).getImageAt(this.partIndex[i]), this.partX[i], this.partY[i], this.drawX - (this.frameWidth - this.anchorX), this.drawY - this.anchorY, this.frameWidth, this.frameHeight, this.partTransform[i], 2);
            }
         }
      }

   }

   // pre-renders the tile cells into an off-screen image
   private void renderToImage() {
      // The image is frameWidth by frameHeight, so tiles in rounded-up edge cells that run past it
      // are clipped.
      this.cachedImage = Image.createImage(this.frameWidth, this.frameHeight);
      this.gfx = this.cachedImage.getGraphics();

      for (int row = 0; row < this.rows; ++row) {
         for (int col = 0; col < this.cols; ++col) {
            if (this.cellTile[col + row * this.cols] != -1) {
               // GameCanvas.drawImage draws through the static GameCanvas.graphics, so that field
               // is pointed at the image's graphics for each tile and restored right after.
               this.savedGraphics = GameCanvas.graphics;
               GameCanvas.graphics = this.gfx;
               // drawY is still 0 when the constructor gets here, so row 2 with 16-pixel cells
               // lands at y 32.
               GameCanvas.drawImage(getResource(this.cellBin[col + row * this.cols]).getImageAt(this.cellTile[col + row * this.cols]), col * this.cellWidth, this.cellHeight * row + this.drawY, this.cellTransform[col + row * this.cols]);
               GameCanvas.graphics = this.savedGraphics;
            }
         }
      }

   }

   /**
    * Draws the cached tile image with its top-left at (x, y), 20 being TOP | LEFT, then base-layer
    * parts over it with no anchor offset and Blitter mode 0.
    */
   protected void draw(int x, int y) {
      this.drawX = x;
      this.drawY = y;
      if (this.cachedImage != null) {
         GameCanvas.graphics.drawImage(this.cachedImage, this.drawX, this.drawY, 20);
      }

      for (int i = this.partCount - 1; i >= 0; --i) {
         if (this.partLayerFlag[i] != 1 && this.partLayer[i] == -1) {
            Blitter.blit(getResource(this.partResource[i]).getImageAt(this.partIndex[i]), this.partX[i], this.partY[i], this.drawX, this.drawY, this.frameWidth, this.frameHeight, this.partTransform[i], 0);
         }
      }

   }

   public static int readSignedByte(byte[] data, int offset) {
      return data[offset];
   }

   public static int readUnsignedByte(byte[] data, int offset) {
      return data[offset] & 255;
   }

   public static short readShort(byte[] data, int offset) {
      // Big-endian: bytes 0x12, 0x34 give 0x1234. Masking the low byte stops its sign from
      // spreading into the high bits.
      return (short)(data[offset] << 8 | data[offset + 1] & 255);
   }

   public static int readUnsignedShort(byte[] data, int offset) {
      // Bytes 0xFF, 0xFE give -2 from readShort and 65534 here.
      return readShort(data, offset) & '\uffff';
   }
}

/*
 * Reads a packed bin file: a key byte, then an entry count, an offset table and data bytes, all
 * stored shifted by that key. The three-argument constructor preloads the data before entry
 * preloadCount into rawData and may keep an image cache used by getImage and getImageAt. The
 * one-argument constructor preloads the data before the last entry and closes the file, for
 * callers that parse getRawData at getOffset positions. seekTo reopens the file at any entry for
 * callers that read records themselves, and nextImage reads images in order from the current
 * position.
 */
package app.image;

import app.engine.Log;
import app.gfx.ImageCodec;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.game.GameScreen;
import app.game.StoryScene;

public class BinImageLoader {
   private String fileName;
   private int entryCount = 0;
   private int preloadCount = 0;
   private byte[] rawData;
   private int[] offsets;
   public Image currentImage;
   private DataInputStream stream;
   private int currentIndex;
   private int packKey = 0;
   private short cacheSize = 0;
   private Image[] cachedImages;
   private short[] cacheKeys;
   private short[] cacheAge;
   private byte[] cacheTypes;

   /**
    * preloadCount must be below the entry count, since offsets[preloadCount] gives the preload
    * length. A cacheSize above 0 only takes effect with preloadCount above 0, because the cache
    * arrays are built only then.
    */
   public BinImageLoader(String fileName, int preloadCount, int cacheSize) {
      this.fileName = fileName;
      this.preloadCount = preloadCount;
      this.cacheSize = (short) cacheSize;
      this.stream = new DataInputStream(GameScreen.openStream("".getClass(), "/" + fileName));
      this.readHeader();
      Log.printTagged("Open", "Bin Files " + fileName + " OK");
   }

   public BinImageLoader(String fileName) throws IOException {
      this.fileName = fileName;
      this.preloadCount = 0;
      this.cacheSize = 0;
      this.stream = new DataInputStream(GameScreen.openStream("".getClass(), "/" + fileName));
      this.readHeader();
      // Offsets count from the start of the data, so this length covers every entry but the last.
      this.rawData = this.readKeyed(this.offsets[this.entryCount - 1]);
      this.currentIndex = 0;
      this.stream.close();
      Log.printTagged("Open", "Bin Files " + fileName + " OK");
   }

   /** Reads the next length bytes whole and takes the key off each. */
   private byte[] readKeyed(int length) throws IOException {
      byte[] data = new byte[length];
      this.stream.readFully(data);
      for (int i = 0; i < length; ++i) {
         // Byte arithmetic wraps: a stored 0x05 with key 0x10 gives 0xF5.
         data[i] -= this.packKey;
      }
      return data;
   }

   public int getOffset(int index) {
      return index >= 0 && index < this.entryCount ? this.offsets[index] : -1;
   }

   public byte[] getRawData() {
      return this.rawData;
   }

   private void readHeader() {
      try {
         int i = 0;

         this.currentIndex = 0;
         // the entry count, every offset and every data byte are stored shifted by the key
         this.packKey = this.stream.readUnsignedByte();
         // Example: key 7 and a stored count of 27 give 20 entries.
         this.entryCount = this.stream.readUnsignedShort() - this.packKey;
         this.offsets = new int[this.entryCount];

         for (i = 0; i < this.entryCount; ++i) {
            // Each offset is also shifted by its index times the key: with key 7, entry 3 stored
            // as 107 gives 107 - 21 = 86.
            this.offsets[i] = this.stream.readInt() - i * this.packKey;
         }

         if (this.preloadCount > 0) {
            Log.printLine(this.offsets.length + "  " + this.preloadCount);
            this.rawData = this.readKeyed(this.offsets[this.preloadCount]);

            if (this.cacheSize > 0) {
               this.cachedImages = new Image[this.cacheSize];
               this.cacheKeys = new short[this.cacheSize];
               this.cacheAge = new short[this.cacheSize];
               this.cacheTypes = new byte[this.cacheSize];
               this.clearCache();
            }

            // The stream now sits at the start of entry preloadCount, so nextImage continues from
            // there.
            this.currentIndex = this.preloadCount;
         }
      } catch (Throwable t) {
         // Lets checked IOExceptions leave readHeader without a throws clause.
         throw sneakyThrow(t);
      }
   }

   /**
    * Each call opens a new stream after closing the previous one, so a stream returned by an
    * earlier seekTo is closed by this call.
    */
   public DataInputStream seekTo(int index) throws IOException {
      this.closeStream();
      this.stream = new DataInputStream(GameScreen.openStream("".getClass(), "/" + this.fileName));
      // skip the header: key byte, entry count and the offset table
      this.stream.skip((long) ((this.entryCount << 2) + 3 + this.offsets[index]));
      this.currentIndex = index;
      return this.stream;
   }

   public void closeStream() {
      try {
         // A null stream throws NullPointerException here, which is swallowed, so repeated calls
         // are harmless.
         this.stream.close();
      } catch (Exception e) {
      }

      this.stream = null;
   }

   /**
    * Reads entry currentIndex from where the stream stands, so the stream must sit at that entry's
    * start, and currentIndex + 1 must be below the entry count. An empty entry gives null but
    * still advances.
    */
   public Image nextImage() {
      try {
         Image image = null;

         Log.printNamedValue("loadImageFromRawData", this.currentIndex);
         int length = this.offsets[this.currentIndex + 1] - this.offsets[this.currentIndex];
         if (length > 0) {
            byte[] data = this.readKeyed(length);
            image = Image.createImage(data, 0, data.length);
            data = null;
         }

         ++this.currentIndex;
         return image;
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * On a hit, returns the slot with the same key and type. On a miss, the slot of age 0, the
    * least recently used, is decoded again and overwritten; a null decode is stored too.
    */
   private short findCacheSlot(int key, byte type) {
      short slot;
      for (slot = 0; slot < this.cacheSize; ++slot) {
         if (this.cacheKeys[slot] == key && this.cacheTypes[slot] == type) {
            return slot;
         }
      }

      slot = 0;

      // reuse the least recently used slot
      for (short i = 0; i < this.cacheSize; ++i) {
         if (this.cacheAge[i] == 0) {
            slot = i;
            break;
         }
      }

      this.cachedImages[slot] = this.decodeImage(key, type);
      this.cacheKeys[slot] = (short) key;
      this.cacheTypes[slot] = type;
      return slot;
   }

   public void clearCache() {
      this.currentImage = null;
      if (this.cacheSize == this.preloadCount) {
      }

      for (int i = 0; i < this.cacheSize; ++i) {
         this.cacheKeys[i] = -1;
         // Ages start as 0 to cacheSize - 1, so slot 0 is the first one replaced.
         this.cacheAge[i] = (short) i;
         this.cacheTypes[i] = -1;
         this.cachedImages[i] = null;
      }

   }

   public Image getImage(int index, byte type) {
      return this.getCachedImage(index, type);
   }

   public Image getImageAt(int index) {
      if (this.preloadCount == this.cacheSize) {
      }
      return this.getCachedImage(index, (byte) -1);
   }

   private Image getCachedImage(int index, byte type) {
      this.currentImage = null;
      if (this.cacheSize > 0) {
         short slot = this.findCacheSlot(index, type);
         short age = this.cacheAge[slot];
         // Setting cacheSize and then lowering every age above the old one keeps the ages a
         // permutation of 0 to cacheSize - 1, with the newest highest. Example with 3 slots, ages
         // [0, 1, 2], hit on slot 0: it becomes 3, then the ages are [2, 0, 1].
         this.cacheAge[slot] = this.cacheSize;

         for (short i = 0; i < this.cacheSize; ++i) {
            if (this.cacheAge[i] > age) {
               --this.cacheAge[i];
            }
         }

         this.currentImage = this.cachedImages[slot];
      } else {
         this.currentImage = this.decodeImage(index, type);
      }

      return this.currentImage;
   }

   /**
    * A negative type builds the image straight from the preloaded bytes, and type 100 uses the
    * plain codec. Other types pick a decoder by the kind of StoryScene.aPalettes[type]. Empty
    * entries and errors give null.
    */
   public Image decodeImage(int index, byte type) {
      Object image = null;

      try {
         // Offsets index into rawData, so the entry must lie inside the preloaded bytes and index
         // + 1 must be below the entry count. A bad index is logged below and yields null.
         int offset = this.offsets[index];
         int length = this.offsets[index + 1] - this.offsets[index];
         if (length == 0) {
            return null;
         }

         if (type < 0) {
            image = Image.createImage(this.rawData, offset, length);
         } else {
            byte[] data = new byte[length];
            System.arraycopy(this.rawData, offset, data, 0, length);
            if (type == 100) {
               image = ImageCodec.decode(data);
            } else {
               // A kind outside 0 to 2 leaves the image null.
               switch (StoryScene.aPalettes[type].kind) {
                  case 0:
                     image = ImageCodec.decode(data, StoryScene.aPalettes[type].fromColor, StoryScene.aPalettes[type].toColor);
                     break;
                  case 1:
                     image = ImageCodec.decode(data, StoryScene.aPalettes[type].fromColors, StoryScene.aPalettes[type].toColors);
                     break;
                  case 2:
                     image = ImageCodec.decode(data, StoryScene.aPalettes[type].toColor);
               }
            }

            data = null;
         }
      } catch (Exception e) {
         Log.printTagged("ERR " + this.fileName, "createRawTemp @ " + index);
         Log.printError(e);
      }

      return (Image) image;
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

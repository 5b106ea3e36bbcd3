/*
 * Loads a set of animation frames, either from a single image resource or from a packed binary
 * stream, and draws them with optional per-frame anchor offsets and transforms. The binary loader
 * reads a header, then a palette for indexed formats, then the frame data, then the offset tables,
 * in that fixed order. Indexed frames stay packed in memory and are expanded into ARGB through one
 * static buffer shared by every instance each time an image is requested, unless prepare
 * converts them all once. Swapping the active palette recolours frames that are still packed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.norderio.framework.seed.v2r4.ResourceLoader;

public final class SpriteSheet
{
  /**
   * Shared by all sheets and only ever grown, so it is always at least as large as the biggest
   * indexed frame loaded so far: width times height plus 8.
   */
  private static int[] pixelBuffer;

  /**
   * 0 means the frames are ready images; 1 to 4 select how getFrameImage unpacks frameData.
   */
  private int format;
  private int paletteSize;
  private int frameCount;

  private short[] frameWidths;
  private short[] frameHeights;

  /**
   * Per frame, the list of anchor points used by paintFrame. A frame with no points has a null row, and
   * the whole table stays null when the stream has none.
   */
  private short[][] offsetX;
  private short[][] offsetY;

  private Image[] frameImages;
  private byte[][] frameData;

  /**
   * Every palette read from the stream; palette holds the active colours, which start as a copy of
   * the first one.
   */
  private int[][] palettes;
  private int[] palette;

  public SpriteSheet(String path)
  {
    try {
      try {
        // Only these extensions go through the binary reader; any other path is loaded as one
        // plain image with a single frame.
        if ((path.endsWith(".is")) || (path.endsWith(".ibs"))) {
          DataInputStream stream = ResourceLoader.openStream(path);
          load(stream);
          stream.close();
        } else {
          this.format = 0;
          this.frameCount = 1;
          this.frameImages = new Image[1];
          this.frameImages[0] = Image.createImage(new StringBuffer().append("/").append(path).toString());
          this.frameWidths = new short[1];
          this.frameWidths[0] = ((short)this.frameImages[0].getWidth());
          this.frameHeights = new short[1];
          this.frameHeights[0] = ((short)this.frameImages[0].getHeight());
        }
      } catch (Exception e) {
        // Adds the path to the message; the rethrow below lets this checked exception leave a
        // constructor that declares none.
        throw new Exception(new StringBuffer().append("Error loading ").append(path).append(" (").append(e.toString()).append(")").toString());
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public SpriteSheet(DataInputStream stream)
  {
    load(stream);
  }

  private void load(DataInputStream stream) {
    try {
      // Five-byte header check; the reads stop at the first mismatch, so a bad header fails before
      // the rest of the stream is consumed.
      if ((stream.readByte() != 73) || (stream.readByte() != 66) || (stream.readByte() != 83) || (stream.readByte() != 0) || (stream.readByte() != 1)) {
        throw new Exception("MBImage: Invalid IBS format.");
      }

      this.frameCount = stream.readShort();
      this.format = stream.readByte();

      // Only indexed formats carry a palette, and the sections must be read in this order because
      // the stream is sequential.
      if (this.format != 0) readPalette(stream);
      readFrames(stream);
      readOffsets(stream);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private void readPalette(DataInputStream stream) throws IOException {
    this.paletteSize = stream.readShort();

    int count = stream.readByte();
    this.palettes = new int[count][this.paletteSize];
    // Run-length frames index at most 16 colours, so that format always gets a 16-entry active
    // palette.
    this.palette = new int[this.format == 2 ? 16 : this.paletteSize];
    for (int j = 0; j < count; j++) {
      for (int k = 0; k < this.paletteSize; k++) {
        // The value is read signed, but each channel is masked, so the sign extension does not
        // leak. Each 5-bit channel is scaled to 0-255: 31 gives 255, and 16 gives 16*255/31 = 131.
        // A clear top bit gives alpha 0, fully transparent.
        int m = stream.readShort();
        // 1-5-5-5 colour: top bit set means opaque
        this.palettes[j][k] = (((m & 0x8000) == 0 ? 0 : 0xFF000000) | (m >> 10 & 0x1F) * 255 / 31 << 16 | (m >> 5 & 0x1F) * 255 / 31 << 8 | (m & 0x1F) * 255 / 31);
      }
    }

    for (int m = 0; m < this.paletteSize; m++) this.palette[m] = this.palettes[0][m];
  }

  private void readOffsets(DataInputStream stream) throws IOException
  {
    // A leading zero byte means there are no offset tables at all.
    if (stream.readByte() == 0) return;
    this.offsetX = new short[this.frameCount][];
    this.offsetY = new short[this.frameCount][];
    for (int i = 0; i < this.frameCount; i++) {
      int j;
      if ((j = stream.readByte()) > 0) {
        this.offsetX[i] = new short[j];
        this.offsetY[i] = new short[j];
        for (int k = 0; k < j; k++) {
          this.offsetX[i][k] = stream.readShort();
          this.offsetY[i][k] = stream.readShort();
        }
      }
    }
  }

  private void readFrames(DataInputStream stream) throws IOException
  {
    this.frameWidths = new short[this.frameCount];
    this.frameHeights = new short[this.frameCount];
    if (this.format == 0) {
      this.frameImages = new Image[this.frameCount];
      for (int i = 0; i < this.frameCount; i++) {
        // Each frame is a length-prefixed encoded image that is decoded immediately.
        byte[] bytes = new byte[stream.readShort()];
        stream.readFully(bytes);
        this.frameImages[i] = Image.createImage(bytes, 0, bytes.length);
        this.frameWidths[i] = ((short)this.frameImages[i].getWidth());
        this.frameHeights[i] = ((short)this.frameImages[i].getHeight());
      }
    } else {
      this.frameData = new byte[this.frameCount][];
      for (int i = 0; i < this.frameCount; i++) {
        // Indexed frames store width, height and a length-prefixed block of packed indices.
        this.frameWidths[i] = stream.readShort();
        this.frameHeights[i] = stream.readShort();
        stream.readFully(this.frameData[i] = new byte[stream.readShort()]);
        int size = this.frameWidths[i] * this.frameHeights[i];
        if ((pixelBuffer == null) || (size + 8 > pixelBuffer.length)) {
          pixelBuffer = new int[size + 8];
        }
      }
    }
  }

  public final void setPalette(int[] colors)
  {
    // Copies only paletteSize entries, so colors must hold at least that many. Frames already
    // turned into images by prepare keep their old colours.
    for (int i = 0; i < this.paletteSize; i++)
      this.palette[i] = colors[i];
  }

  public final int getFrameCount()
  {
    return this.frameCount;
  }

  public final int getFrameWidth(int frame)
  {
    return this.frameWidths[frame];
  }

  public final int getFrameHeight(int frame)
  {
    return this.frameHeights[frame];
  }

  /**
   * With a point index, the frame is shifted so that the chosen offset lands on x,y, and it is
   * drawn with anchor 20, the MIDP TOP|LEFT combination.
   */
  public final void paintFrame(Graphics g, int frame, int x, int y, int point, int transform)
  {
    // a negative point index carries the anchor in its low byte
    if (point < 0) drawFrame(g, frame, x, y, 0, 0, point & 0xFF, transform);
    else drawFrame(g, frame, x, y, this.offsetX[frame][point], this.offsetY[frame][point], 20, transform);
  }

  public final void prepare() {
    if (this.format == 0) return;

    // Each frame is decoded before its packed data is dropped. Format is cleared only after the
    // loop, because getFrameImage picks its decoder by format.
    this.frameImages = new Image[this.frameCount];
    for (int i = 0; i < this.frameCount; i++) {
      this.frameImages[i] = getFrameImage(i);
      this.frameData[i] = null;
    }
    this.frameData = null;
    this.format = 0;
  }

  private void drawFrame(Graphics g, int frame, int x, int y, int offX, int offY, int anchor, int transform)
  {
    // Transform 0 needs no region copy, so the whole image is drawn directly.
    if (transform == 0)
    {
      g.drawImage(getFrameImage(frame), x - offX, y - offY, anchor);
    }
    else
    {
      g.drawRegion(getFrameImage(frame), 0, 0, this.frameWidths[frame], this.frameHeights[frame], transform, x - offX, y - offY, anchor);
    }
  }

  public final Image getFrameImage(int frame)
  {
    if (this.format == 0) return this.frameImages[frame];
    byte[] data = this.frameData[frame];
    switch (this.format)
    {
    case 1:
    {
      // One byte per pixel, filled from the end of the buffer backwards.
      int[] pixels = pixelBuffer; int[] colors = this.palette; int i = (data).length;

      while (i > 0) pixels[(--i)] = colors[data[i] & 0xFF];
      break;
    }
    case 3:
    {
      int[] pixels = pixelBuffer; int[] colors = this.palette; int i = (data).length;

      // Four 2-bit indices per byte, written backwards so that the top bits of each byte become
      // its first pixel. A byte 0xE4 (binary 11 10 01 00) gives colours 3, 2, 1, 0 from left to
      // right.
      for (int out = i << 2; --i >= 0; ) {
        int n = data[i];

        pixels[(--out)] = colors[(n & 0x3)];
        pixels[(--out)] = colors[(n >> 2 & 0x3)];
        pixels[(--out)] = colors[(n >> 4 & 0x3)];
        pixels[(--out)] = colors[(n >> 6 & 0x3)];
      }
      break;
    }
    case 4:
    {
      int[] pixels = pixelBuffer; int[] colors = this.palette; int i = (data).length;

      // Eight 1-bit indices per byte, with the most significant bit first.
      for (int out = i << 3; --i >= 0; ) {
        int n = data[i];

        pixels[(--out)] = colors[(n & 0x1)];
        pixels[(--out)] = colors[(n >> 1 & 0x1)];
        pixels[(--out)] = colors[(n >> 2 & 0x1)];
        pixels[(--out)] = colors[(n >> 3 & 0x1)];
        pixels[(--out)] = colors[(n >> 4 & 0x1)];
        pixels[(--out)] = colors[(n >> 5 & 0x1)];
        pixels[(--out)] = colors[(n >> 6 & 0x1)];
        pixels[(--out)] = colors[(n >> 7 & 0x1)];
      }
      break;
    }
    case 2:
    {
      int[] pixels = pixelBuffer; int[] colors = this.palette;
      int length = data.length;
      int pos = 0;
      int out = 0;
      while (pos < length) {
        // Each op is a signed byte. For example, 0x25 (37) gives (37>>4)+3 = 5 pixels of colour 5,
        // and 0x83 (-125) gives (-125 & 0xF)+1 = 4 literal pixels read from two packed bytes.
        int op = data[pos++];
        if (op >= 0) {
          // 0x00-0x7F: run of (op >> 4) + 3 pixels of colour (op & 0xF)
          int color = colors[op & 0xF];
          for (int n = (op >> 4) + 3; n > 0; n--) pixels[(out++)] = color;
        } else if (op <= -113) {
          // 0x80-0x8F: (op & 0xF) + 1 literal pixels, two per byte; an odd last one takes a byte of its own
          int count = (op & 0xF) + 1;
          for (; count >= 2; count -= 2) {
            int packed = data[pos++];
            pixels[(out++)] = colors[(packed >> 4 & 0xF)];
            pixels[(out++)] = colors[(packed & 0xF)];
          }
          if (count == 1) pixels[(out++)] = colors[data[pos++]];
        }
      }
      break;
    }
    }

    // The shared buffer is passed whole; only the first width-times-height entries are read for
    // the size given here.
    return Image.createRGBImage(pixelBuffer, this.frameWidths[frame], this.frameHeights[frame], true);
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the original throwable propagates unchanged. The return
    // type only lets callers write throw, so the compiler treats the path as ended.
    throw (T) thrown;
  }
}

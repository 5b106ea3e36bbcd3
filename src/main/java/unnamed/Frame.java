/*
 * Draws one image as a widget, at the image's own size unless the widget has a fixed size, in
 * which case paintContent scales it to the widget's width and height by nearest-pixel sampling.
 * The scaling uses clip rectangles in two passes: source columns are copied into an offscreen
 * strip of the target width, then strip rows are copied onto the target. invalidateContent caches
 * the image size that the preferred-size getters return.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Frame extends Widget {
   private Image image;
   private int imageWidth;
   private int imageHeight;

   public Frame(Image image) {
      this.image = image;
      relayout();
   }

   public final int getPreferredWidth() {
      return this.imageWidth;
   }

   public final int getPreferredHeight() {
      return this.imageHeight;
   }

   public final void onLayout() {
   }

   public final void paintContent(Graphics g, int x, int y) {
      if(!this.isFixedSize()) {
         g.drawImage(this.image, x, y, 20);
      } else {
         Image source = this.image;
         int targetWidth = this.getWidth();
         int targetHeight = this.getHeight();
         // A zero or negative target size draws nothing.
         if(targetWidth > 0 && targetHeight > 0) {
            int width = source.getWidth();
            int height = source.getHeight();
            if(width == targetWidth && height == targetHeight) {
               g.drawImage(source, x, y, 20);
               return;
            }

            // 16.16 fixed-point source steps per target pixel
            int stepX = (width - 1 << 16) / targetWidth;
            int stepY = (height - 1 << 16) / targetHeight;
            // scale horizontally into an offscreen strip, then vertically onto the target
            Image strip = Image.createImage(targetWidth, height);
            Graphics stripGraphics = strip.getGraphics();
            // Enlarging: each target column shows source column position >> 16, by drawing the
            // whole source offset and clipped to that column. When the next column maps to a new
            // source column, a 2 px clip copies both at once and the loop skips the extra column.
            if(targetWidth > width) {
               int position = 0;

               for(int column = 0; column < targetWidth; ++column) {
                  if(position >> 16 == position + stepX >> 16) {
                     stripGraphics.setClip(column, 0, 1, height);
                     stripGraphics.drawImage(source, column - (position >> 16), 0, 0);
                  } else {
                     stripGraphics.setClip(column, 0, 2, height);
                     stripGraphics.drawImage(source, column - (position >> 16), 0, 0);
                     position += stepX;
                     ++column;
                  }

                  position += stepX;
               }
            } else if(targetWidth < width) {
               // Shrinking: columns are filled right to left, with position stepped down before
               // each draw, so every column samples one source column.
               int position = width << 16;
               int column = targetWidth;

               while(--column >= 0) {
                  stripGraphics.setClip(column, 0, 1, height);
                  stripGraphics.drawImage(source, column - ((position -= stepX) >> 16), 0, 0);
               }
            } else {
               // Equal widths make the strip a plain copy of the source.
               stripGraphics.drawImage(source, 0, 0, 0);
            }

            // The vertical pass repeats the horizontal scheme on rows of the strip, clipped to the
            // target rectangle.
            if(targetHeight > height) {
               int position = 0;

               for(int line = 0; line < targetHeight; ++line) {
                  if(position >> 16 == position + stepY >> 16) {
                     g.setClip(x, y + line, targetWidth, 1);
                     g.drawImage(strip, x, y + line - (position >> 16), 0);
                  } else {
                     g.setClip(x, y + line, targetWidth, 2);
                     g.drawImage(strip, x, y + line - (position >> 16), 0);
                     ++line;
                     position += stepY;
                  }

                  position += stepY;
               }

               return;
            }

            if(targetHeight < height) {
               int position = height << 16;
               int line = y + targetHeight;

               while(--line >= y) {
                  g.setClip(x, line, targetWidth, 1);
                  g.drawImage(strip, x, line - ((position -= stepY) >> 16), 0);
               }

               return;
            }

            g.drawImage(strip, x, y, 20);
         }
      }
   }

   protected final void invalidateContent() {
      this.imageWidth = this.image.getWidth();
      this.imageHeight = this.image.getHeight();
   }
}

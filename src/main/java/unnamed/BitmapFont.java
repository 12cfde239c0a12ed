/*
 * Draws text with a bitmap font read from a resource, or with the platform font when
 * Config.enabled is false. loadFont fills the static glyph code and bitmap tables. The draw
 * methods then place each character at half or full fontSize, find its glyph by binary search, and
 * set its lit pixels in a shared 4444 ARGB buffer. That buffer is sent to the screen through the
 * Nokia DirectGraphics API. drawAligned turns a Graphics anchor into a top-left position and picks
 * plain, outlined or palette shading. While the font is enabled, loadFont must run before any
 * drawing.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    /**
     * Pixel height of every glyph and the full-width advance; characters below 127 advance by half
     * of it.
     */
    public static byte fontSize;
    /**
     * Character codes in file order; findGlyphIndex binary-searches this array, so the resource
     * must store the codes ascending.
     */
    private static short[] glyphCodes;
    /**
     * Glyph bitmaps stored back to back, each row packed from the high bit down into
     * ((fontSize-1)>>3)+1 bytes.
     */
    private static byte[] glyphBitmaps;
    private static String fontPath = "/bin/font.bin";
    /**
     * Scratch pixel buffer shared by the three draw methods; each call replaces it.
     */
    private static short[] textBuffer ;

    /**
     * Per-row colours for drawTextPalette: glyph row i takes entry i, and the cast to short keeps
     * only the low 16 bits as a 4444 pixel, so this mode needs fontSize of at most 12.
     */
    public static final int grayPalette[]=
    {0x00BBFF00,0x00AAFF11,0x0099FF22,0x0088FF33,0x0077FF44,0x0066FF55,0x0055FF66,0x0044FF77,0x0033FF88,0x0022FF99,0x0011FFAA,0x0000FFBB};

    public final static void loadFont(){
        if (!Config.enabled)
        {
            return;
        }

        try{
            // Resource layout: one byte fontSize, a short glyph count, that many shorts of codes,
            // then the bitmaps.
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(fontPath));
            fontSize = in.readByte();
            int totalGlyph;

            glyphCodes=new short[(totalGlyph = in.readShort())];
            for(int i=0; i<totalGlyph; i++) {
                glyphCodes[i]=in.readShort();
            }

            // Bytes per glyph are bytes per row times rows; for fontSize 12 that is 2*12=24.
            glyphBitmaps=new byte[totalGlyph*(((fontSize-1)>>3)+1)*fontSize];

            // Each pass fills one glyph-sized slice; readFully throws if the stream ends early.
            for(int i=0; i<totalGlyph; i++) {
                in.readFully(glyphBitmaps, i*(glyphBitmaps.length/totalGlyph), glyphBitmaps.length/totalGlyph);
            }

            in.close();
        }catch(Exception e) {
           // Any failure leaves the tables filled only as far as reading got and just prints a
           // message.
           System.out.println("字库初始化失败！");
        }
    }

    public final static int measureWidth(String aLine)
    {
        int width=0;
        if(aLine==null) return 0;

        // Without the bitmap font the platform font's width is returned, so callers get a width in
        // either mode.
        if (!Config.enabled)
        {
            return Assets.font.stringWidth(aLine);
        }

        // Sums the same advances the draw methods use: a code below 127 adds fontSize>>1, anything
        // else adds fontSize; for fontSize 12, "A中" gives 6+12=18.
        for(int j=aLine.length()-1; j>=0; j--)
        {
            if(aLine.charAt(j)<127)
                width += fontSize>>1;
            else
                width += fontSize;
        }

        return width;
    }

    public final static void drawAligned(Graphics g, String text, int anchorX, int anchorY, int align, int color, int color1,byte mode)
    {
        // Fallback: the anchor goes straight to drawString, and color1 and mode are ignored.
        if (!Config.enabled)
        {
            g.setColor(color);
            g.drawString(text, anchorX, anchorY, align);
            return;
        }

        // The anchor is turned into a top-left origin; HCENTER with width 18 moves x left by 9.
        int xoffset = alignX(align, measureWidth(text));
        int yoffset = alignY(align, fontSize);
        int x = anchorX-xoffset;
        int y = anchorY-yoffset;

        // Modes 0, 1 and 2 choose plain, outlined and row-palette drawing; any other mode draws
        // nothing.
        switch(mode)
        {
          case 0:
              drawText(g, text, x, y, color);
              break;
          case 1:
              drawTextWithBorder(g, text, x, y, color, color1);
              break;
          case 2:
              drawTextPalette(g,text,x,y);
              break;

        }
    }

    /**
     * Rasterises the string into textBuffer, a width-by-fontSize image whose zero entries stay
     * fully transparent, then blits it at x, y in one call.
     */
    public final static void drawText(Graphics g, String aLine,int x, int y,  int color) {

        short argb;
        int codeID=0;
        int bitmapID=0;
        int totalColumn;
        int horiShift=0;
        int preCharCode=-1;
        int currCharCode;
        int width = measureWidth(aLine);

        byte bitShift =0;
        int c;

        textBuffer=null;
        // One short per pixel, stored row by row with a stride of width.
        textBuffer= new short[fontSize*width];
        argb = toRgb444(color);

        for(int charID=0, totalChar=aLine.length(); charID<totalChar; charID++)
        {
            if(charID!=0) preCharCode=aLine.charAt(charID-1);

            currCharCode=aLine.charAt(charID);
            codeID=findGlyphIndex((short)currCharCode);

          // Each glyph starts where the previous character's advance ended, matching measureWidth;
          // with fontSize 12, "A中" puts the second glyph at column 6.
          if(preCharCode==-1)
          {
              horiShift=0;
          }
          else{
              if(preCharCode<127)
                  horiShift+=fontSize>>1;
              else
                  horiShift+=fontSize;
          }

          // Byte columns per row; fontSize 12 gives ((12-1)>>3)+1 = 2.
          totalColumn=((fontSize-1)>>3)+1;
          for(int i=fontSize-1; i>=0; i--)
          {
              c=i*width;
              for(int j=0; j<totalColumn; j++)
              {
                  bitmapID=i*totalColumn+j;
                  for(int z=0; z<8; z++) {
                      // Stops the last byte column once the bits pass fontSize; for fontSize 12, z
                      // 4 and up in column 1 are skipped, leaving 8+4=12 pixels per row.
                      if(totalColumn-1==j && z>=fontSize-8) {
                          break;
                      }
                      // The glyph base is codeID*fontSize*2 bytes, which for fontSize 12 equals
                      // the 24-byte glyph size loadFont reads.
                      int k=(codeID*(fontSize<<1))+bitmapID;
                      bitShift = (byte)(glyphBitmaps[k] & (0x80>>z));
                      if(bitShift!=0)
                      {

                          // The pixel column is byte column*8 plus bit, shifted by the glyph's
                          // start, in row i of the buffer.
                          int index = (j<<3)+z+c+(int)(horiShift);
                          textBuffer[index] = argb;
                      }
                  }
              }
          }
      }

      blitPixels(g,textBuffer,0,width,x,y,width,fontSize);
    }

    /**
     * Uses the same layout as drawText, but each lit pixel also paints its four empty neighbours
     * in color1, giving a one-pixel outline; a later glyph pixel still overwrites outline pixels.
     */
    public final static void drawTextWithBorder(Graphics g, String aLine, int x, int y,  int color, int color1)
    {

        int bitmapID;
        int codeID;
        int totalColumn;
        int horiShift=0;
        int preCharCode=-1;
        int currCharCode;
        int c;
        int width = measureWidth(aLine);

        textBuffer=null;
        textBuffer= new short[fontSize*measureWidth(aLine)];

        for(int charID=0, totalChar=aLine.length(); charID<totalChar; charID++)
        {
            if(charID!=0) preCharCode=aLine.charAt(charID-1);

            currCharCode=aLine.charAt(charID);

          if(preCharCode==-1)
          {
              horiShift=0;
          }
          else{
              if(preCharCode<127)
                  horiShift+=fontSize>>1;
              else
                  horiShift+=fontSize;
          }

          codeID=findGlyphIndex((short)currCharCode);

          totalColumn=((fontSize-1)>>3)+1;
          for(int i=0; i<fontSize; i++)
          {
              c=i*measureWidth(aLine);
              for(int j=0; j<totalColumn; j++)
              {
                  bitmapID=i*totalColumn+j;
                  for(int z=0; z<8; z++) {
                      if(totalColumn-1==j && z>=fontSize-8) {
                          break;
                      }
                      int k=(codeID*(fontSize<<1))+bitmapID;
                      if((glyphBitmaps[k] & (0x80>>z) ) !=0)
                      {
                      int index = (j<<3)+z+c+(int)(horiShift);
                      textBuffer[index] = toRgb444(color);
                     
                      // Neighbours are filled only where the pixel is still zero, so the outline
                      // never covers glyph pixels already drawn; the left neighbour is skipped at
                      // the glyph's first pixel column.
                      if((z>0 || j>0) && (textBuffer[(index-1)]==0x0000))textBuffer[(index-1)]=toRgb444(color1) ;
                      // The right neighbour is skipped at the glyph's last pixel; for fontSize 12,
                      // z<fontSize-9 admits only z 0 to 2 in the last column, so z 3 gets none.
                      if((j<totalColumn-1 || z<fontSize-9) && (textBuffer[(index+1)]==0x0000))textBuffer[(index+1)]=toRgb444(color1) ;
                      // Vertical neighbours lie one width away and are kept inside the buffer
                      // bounds.
                      if((index-width>0) && (textBuffer[index-width]==0x0000))textBuffer[index-width]=toRgb444(color1) ;
                      if(index+width<textBuffer.length && textBuffer[index+width]==0x0000)textBuffer[index+width]=toRgb444(color1) ;
                      }
                  }
              }
          }
      }

     blitPixels(g, textBuffer,0,width,x,y,width,fontSize);
    }

    /**
     * Uses the same layout as drawText, but every lit pixel in glyph row i takes grayPalette[i]
     * instead of a single colour.
     */
    public final static void drawTextPalette(Graphics g, String aLine,int x, int y)
    {
        int bitmapID=0;
        int codeID=0;
        int totalColumn;
        int horiShift=0;
        int preCharCode=-1;
        int currCharCode;
        int c;
        int width = measureWidth(aLine);

        textBuffer=null;
        textBuffer= new short[fontSize*measureWidth(aLine)];

        for(int charID=0, totalChar=aLine.length(); charID<totalChar; charID++) {
            if(charID!=0) preCharCode=aLine.charAt(charID-1);

            currCharCode=aLine.charAt(charID);

          if(preCharCode==-1)
          {
              horiShift=0;
          }
          else{
              if(preCharCode<127)
                  horiShift+=fontSize>>1;
              else
                  horiShift+=fontSize;
          }

          codeID=findGlyphIndex((short)currCharCode);

          totalColumn=((fontSize-1)>>3)+1;
          for(int i=0; i<fontSize; i++)
          {
              c=i*measureWidth(aLine);
              for(int j=0; j<totalColumn; j++)
              {
                  bitmapID=i*totalColumn+j;
                  for(int z=0; z<8; z++) {
                      if(totalColumn-1==j && z>=fontSize-8) {break;}
                      int k=(codeID*(fontSize<<1))+bitmapID;
                      if((glyphBitmaps[k] & (0x80>>z) ) !=0)
                      {
                      textBuffer[(j<<3)+z+c+(int)(horiShift)] = (short) grayPalette[i];
                      }
                  }
              }
          }
      }

      blitPixels(g,textBuffer,0,width,x,y,width,fontSize);
    }

    /**
     * Binary search over glyphCodes. A miss returns the last probed index, so an unknown character
     * draws a neighbouring glyph; an empty table gives -1.
     */
    private final static int findGlyphIndex(short unicode)
    {
            int imin=0;
            int imax=glyphCodes.length-1;
            int imid=-1;

            while(imin<=imax)
            {
                    imid=(imin+imax)>>1;
                    if(glyphCodes[imid]==unicode)
                    {
                            return imid;
                    } else if(glyphCodes[imid]>unicode) {
                            imax=imid-1;
                    } else if(glyphCodes[imid]<unicode) {
                            imin=imid+1;
                    }
            }
            return imid;
    }

    private final static int alignX(int anchor, int width)
    {
        // Returns how far left of the anchor the text starts: half the width for HCENTER, all of
        // it for RIGHT, none otherwise.
        if((anchor&Graphics.HCENTER)!=0) {
            return (width>>1);
        } else if((anchor&Graphics.RIGHT)!=0) {
            return width;
        }
        return 0;
    }

    private final static int alignY(int anchor, int height)
    {
        if((anchor&Graphics.VCENTER)!=0){
            return (height>>1);
        } else if((anchor&Graphics.BOTTOM)!=0) {
            return height;
        } else if((anchor&Graphics.BASELINE)!=0) {
            return (height>>1);
        }
        return 0;
    }
    /**
     * Draws a short pixel array in DirectGraphics 4444 ARGB format, with transparency on and no
     * flip or rotation.
     */
    public final static void blitPixels(Graphics g,short[] pixels, int sourceOffset, int scanLength, int x, int y, int width, int height) {

        DirectGraphics directgraphics = null;
        directgraphics = DirectUtils.getDirectGraphics(g);
        directgraphics.drawPixels(pixels,true,sourceOffset,scanLength,x,y,width,height,0,4444);
    }

    // Packs a 0xAARRGGBB colour into 4444 ARGB; a colour with no alpha bits is treated as opaque.
    public final static short toRgb444(int color)
    {
        int argb = (color & 0xFF000000) == 0 ? (0xFF000000 | color) : color;
        return (short)((((argb & 0xFF000000) >>> 24) >> 4 << 12)
                | (((argb >> 16) & 0xFF) >> 4 << 8)
                | (((argb >> 8) & 0xFF) >> 4 << 4)
                | ((argb & 0xFF) >> 4));
    }
}

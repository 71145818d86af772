/*
 * Asks an ordered list of ImageHeaderParser objects for an image's orientation or type and returns
 * the first answer that is not the unknown value. The input can be an InputStream, a ByteBuffer or
 * a ParcelFileDescriptorRewinder. A stream is marked once and reset after each parser so that
 * every parser reads from the same start. A file descriptor gets a fresh stream for each parser.
 * Each input's per-parser call is wrapped in g_2 (int result) or h_2 (ImageType result) and handed
 * to the shared loops d and h.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import m1.b_2;

import s1.x_2;

public final class ImageHeaderParserUtils {

  /**
   * A null stream gives unknown orientation without consulting any parser.
   */
  public static int getOrientation(List<ImageHeaderParser> parsers,
      final InputStream is, final b_2 byteArrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    // A stream without mark support is wrapped in x_2 with the pool, and any other stream is used
    // as given.
    final InputStream toUse = !is.markSupported() ? new x_2(is, byteArrayPool) : is;
    toUse.mark(MARK_POSITION);
    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.b(toUse, byteArrayPool);
        } finally {
          // reset runs even when the parser throws, but the exception still ends the loop, so
          // later parsers are not tried.
          toUse.reset();
        }
      }
    });
  }
  public static ImageType f(List<ImageHeaderParser> parsers,
                            final InputStream is, final b_2 byteArrayPool) throws IOException{
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    final InputStream toUse =
            !is.markSupported() ? new x_2(is, byteArrayPool) : is;
    toUse.mark(MARK_POSITION);

    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        try {
          return parser.c(toUse);
        } finally {
          toUse.reset();
        }
      }
    });
  }

  /**
   * The same buffer object goes to every parser, and this method resets no position between
   * parsers.
   */
  public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers,
                                              final ByteBuffer buffer) throws IOException {
    if (buffer == null) {
      return ImageType.UNKNOWN;
    }

    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        return parser.a(buffer);
      }
    });
  }

  /**
   * List order decides the result: for parsers P1, P2 and P3, if P1 answers UNKNOWN and P2 answers
   * a known type, P2's type is returned and P3 is never called. An empty list gives UNKNOWN.
   */
  private static ImageType h(
          List<ImageHeaderParser> parsers, h_2 operation) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageType result = operation.a(parsers.get(i));
      if (result != ImageType.UNKNOWN) {
        return result;
      }
    }

    return ImageType.UNKNOWN;
  }

  /**
   * 5 * 1024 * 1024 = 5,242,880 bytes. By the InputStream contract, reset may fail once a parser
   * reads past this limit.
   */
  private static final int MARK_POSITION = 5 * 1024 * 1024;

  /**
   * Same first-known-answer loop as h, but for int orientations. An empty list gives
   * UNKNOWN_ORIENTATION.
   */
  private static int d(List<ImageHeaderParser> parsers,
      g_2 operation) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      int result = operation.a(parsers.get(i));
      if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
        return result;
      }
    }

    return ImageHeaderParser.UNKNOWN_ORIENTATION;
  }

  public static int getOrientation(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder, final b_2 byteArrayPool)
      throws IOException {
    // The rewinder is not checked for null, unlike the stream and buffer overloads.
    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          is = new x_2(
              new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
          // Each parser reads a new stream opened on the file descriptor from rewinder.a(), so no
          // mark or reset is needed.
          return parser.b(is, byteArrayPool);
        } finally {
          if (is != null) {
            try {
              // A failure to close is swallowed, so it cannot replace the parser's result or
              // exception.
              is.close();
            } catch (IOException e) {
            }
          }
          // rewinder.a() is called again after each parser, even when parsing throws, and its
          // return value is ignored.
          rewinder.a();
        }
      }
    });
  }

  public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer buffer,
      final b_2 byteArrayPool) throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    return d(parsers, new g_2() {
      @Override
      public int a(ImageHeaderParser parser) throws IOException {
        return parser.d(buffer, byteArrayPool);
      }
    });
  }

  public static ImageType e(
          List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final b_2 byteArrayPool) throws IOException {
    // Type lookup by file descriptor, following the same per-parser open, close and rewinder.a()
    // pattern as the orientation overload.
    return h(parsers, new h_2() {
      @Override
      public ImageType a(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          is = new x_2(
              new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
          return parser.c(is);
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
            }
          }
          rewinder.a();
        }
      }
    });
  }

  private interface g_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }

  private interface h_2 {
    ImageType a(ImageHeaderParser parser) throws IOException;

  }
}

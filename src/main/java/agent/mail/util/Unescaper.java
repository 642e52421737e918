package agent.mail.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLDecoder;

public class Unescaper {

  @SuppressWarnings("finally")
  public static String unescapeText(String escapedText) throws IOException {
    if (escapedText == null) {
      return null;
    }
    String value = null;
    if (escapedText.contains("%u")) {
      StringWriter writer = new StringWriter(escapedText.length());
      decodeUnicodeEscapes(writer, escapedText);
      value = writer.toString();
    }
    else {
      try {
        escapedText = URLDecoder.decode(escapedText);
      }
      catch (Exception e) {
      }
      finally {
        value = unescapeHtml(escapedText);
      }
    }
    return value;
  }

  private static void decodeUnicodeEscapes(Writer out, String str) throws IOException {
    int length = str.length();
    StringBuilder unicode = new StringBuilder(4);
    boolean hadSlash = false;
    boolean hadPercent = false;
    boolean inUnicode = false;
    for (int i = 0; i < length; i ++) {
      char ch = str.charAt(i);
      if (inUnicode) {
        unicode.append(ch);
        if (unicode.length() == 4) {
          String hexDigits = unicode.toString();
          if (isHex(hexDigits)) {
            int value = Integer.parseInt(hexDigits, 16);
            out.write((char) value);
          }
          else {
            out.write(str, i - 5, 6);
          }
          unicode.setLength(0);
          inUnicode = false;
          hadSlash = false;
          hadPercent = false;
        }
      }
      else if (hadSlash || hadPercent) {
        switch (ch) {
          case 'u': {
            hadPercent = false;
            inUnicode = true;
            hadSlash = false;
            break;
          }
          case 'n': {
            out.write('\n');
            hadSlash = false;
            hadPercent = false;
            break;
          }
          case 'r': {
            out.write('\r');
            hadSlash = false;
            hadPercent = false;
            break;
          }
          case 'b': {
            out.write('\b');
            hadSlash = false;
            hadPercent = false;
            break;
          }
          case 't': {
            out.write('\t');
            hadSlash = false;
            hadPercent = false;
            break;
          }
          case 'f': {
            out.write('\f');
            hadSlash = false;
            hadPercent = false;
            break;
          }
          case '\'': {
            out.write('\'');
            hadSlash = false;
            hadPercent = false;
            break;
          }
          case '\"': {
            out.write('\"');
            hadSlash = false;
            hadPercent = false;
            break;
          }
          case '\\': {
            out.write('\\');
            hadSlash = false;
            hadPercent = false;
            break;
          }
          default: {
            if ((i + 1) < str.length()) {
              String hex = str.substring(i, i + 2);
              if (isHex(hex)) {
                int c = Integer.parseInt(hex, 16);
                if (c == 38 && str.indexOf("%3B", i) >= 0) {
                  int ii = str.indexOf("%3B", i);
                  char hch;
                  String ent = str.substring(i + 2, ii);
                  if ("quot".equals(ent)) {
                    hch = '\"';
                  }
                  else if ("lt".equals(ent)) {
                    hch = '<';
                  }
                  else if ("gt".equals(ent)) {
                    hch = '>';
                  }
                  else if ("amp".equals(ent)) {
                    hch = '&';
                  }
                  else if ("apos".equals(ent)) {
                    hch = '\'';
                  }
                  else {
                    hch = ' ';
                  }
                  out.write(hch);
                  i = ii + 2;
                }
                else {
                  char newChar = (char) c;
                  if (c == 91) {
                    newChar = '[';
                  }
                  else if (c == 93) {
                    newChar = ']';
                  }
                  else if (c == 64) {
                    newChar = '@';
                  }
                  else if (c == 32) {
                    newChar = ' ';
                  }
                  else if (c == 58) {
                    newChar = ':';
                  }
                  out.write(newChar);
                  i ++;
                }
              }
              else {
                out.write(ch);
              }
            }
            else {
              out.write(ch);
            }
            hadSlash = false;
            hadPercent = false;
            break;
          }
        }
      }
      else if (ch == '\\') {
        hadSlash = true;
      }
      else if (ch == '%') {
        hadPercent = true;
      }
      else {
        out.write(ch);
      }
    }
    if (hadSlash) {
      out.write('\\');
    }
  }

  private final static boolean isHex(String hex) {
    boolean result = false;
    try {
      Integer.parseInt(hex, 16);
      result = true;
    }
    catch (Exception e) { }
    return result;
  }

  public final static String unescapeHtml(final String s) {
    if (s == null) {
      return null;
    }
    String result = s.replace("&quot;", "\"");
    result = result.replace("&lt;", "<");
    result = result.replace("&gt;", ">");
    result = result.replace("&amp;", "&");
    result = result.replace("&apos;", "'");
    result = result.replace("&#35;", "#");
    result = result.replace("&#39;", "'");
    return result;
  }
}

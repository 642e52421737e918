/*
 * Rewrites text by replacing letter sequences found in a lookup table, trying the longest sequence
 * first, and keeps the first letter's case. The translit table pairs translitKeys with
 * translitValues; upperCase maps each listed lowercase Cyrillic letter to its capital.
 */
package agent.mail.mailbox.addressbook;

import android.text.TextUtils;

import java.util.Hashtable;

class CyrillicTransliterator
{

   final AddressbookFilter owner;

   private Hashtable translit;

   Hashtable upperCase;

   private String[] translitKeys;

   private String[] translitValues;

   public CyrillicTransliterator(AddressbookFilter owner)
   {
      this.owner = owner;

      translitKeys =
         TextUtils.split("", "");
      translitValues =
         TextUtils.split("", "");
      translit = new Hashtable();
      upperCase = new Hashtable();

      // Keys and values are paired by index, so both arrays need the same length.
      for (int p = translitKeys.length; --p >= 0;)
      {
         translit.put(translitKeys[p], translitValues[p]);
      }

      // cyrillic
      String a = "абвгдеёжзийклмнопрстуфхцчшщэюя";

      StringBuffer buf = new StringBuffer();

      for (int p = 0, l = a.length(); p < l; p++)
      {
         String key = buf.append(a.charAt(p)).toString();
         buf.setLength(0);
         upperCase.put(key, buf.append(a.toUpperCase().charAt(p)).toString());
         buf.setLength(0);
      }
   }

   public final String transliterate(String sourceString)
   {
      StringBuffer buff = new StringBuffer();

      for (int pos = 0, len = sourceString.length(); pos < len; pos++)
      {
         String transliterated = null;
         final int start = pos;

         // Tries 3, then 2, then 1 characters. At position 0 of a 2-character input, substring(0,
         // 3) throws; the exception is swallowed and the 2-character key is tried next.
         for (int pLen = 3; pLen >= 1; pLen--)
         {
            try
            {
               String source = sourceString.substring(start, pos + pLen);
               boolean letterCase =
                  (Character.isUpperCase(source.charAt(0)) ? true : false);

               transliterated =
                  (String) translit.get(source.toLowerCase());

               if (transliterated != null)
               {
                  // Only the replacement's first letter is capitalised, and only when upperCase
                  // has it.
                  if (letterCase)
                  {
                     String upper =
                        (String) upperCase.get(transliterated.substring(0,
                                                                          1));
                     if (upper != null)
                     {
                        transliterated =
                           (transliterated.length() != 1 ? upper
                              + transliterated.substring(1) : upper);
                     }
                  }

                  // Skips the rest of the matched sequence; the loop's own increment covers its
                  // last character.
                  pos += pLen - 1;

                  buff.append(transliterated);
                  break;
               }
            }
            catch (Throwable ex)
            {
               // substring runs past the end of the input
            }
         }

         if (transliterated == null)
            buff.append(sourceString.charAt(pos));
      }
      return buff.toString();
   }

}

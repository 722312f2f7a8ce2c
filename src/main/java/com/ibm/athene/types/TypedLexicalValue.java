/*
 * Holds one typed literal in up to three lazily filled forms: a Java object in _value, a long
 * encoding in _encoded and a lexical string in _lexical, along with a LiteralType and an optional
 * ULocale. Factories and constructors set one or more of these forms. Most typed getters first
 * check _type, then derive their Java object from _encoded or _lexical and cache it in _value.
 * getEncoded derives the long from _value or _lexical through the static xxxFromLexical parsers,
 * CRC64.generate or encodeDouble, and getLexicalForm derives text from _value or, through
 * toLexical, from _encoded. equals and hashCode look only at type, encoding and locale, so
 * instances built from different forms match once their encodings agree.
 */
package com.ibm.athene.types;

import com.ibm.athene.helper.ByteConversion;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.util.CRC64;
import com.ibm.athene.util.LocaleUtils;
import com.ibm.icu.text.Normalizer2;
import com.ibm.icu.util.ULocale;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class TypedLexicalValue implements Serializable, Cloneable
{
  public static final String copyrightStatement =
    "Licensed Materials - Property of Example Corp\n\n" +
    "5724-N72 5655-WBS\n\n" +
    "Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "Example Corp.";

  private static final long serialVersionUID = 1348096238254479969L;

  private static final String CLASS_NAME = TypedLexicalValue.class.getName();
  private static Logger logger = Logger.getLogger(CLASS_NAME);

  /**
   * XSD writes infinities as INF, +INF and -INF, while Java's Double parser and toString use the
   * Infinity spellings. The float and double converters translate between the two sets: +INF is
   * read as Infinity and printed back as INF.
   */
  private static final String XSD_INF = "INF";
  private static final String XSD_PINF = "+INF";
  private static final String XSD_MINF = "-INF";
  private static final String INFINITY = "Infinity";
  private static final String PLUS_INFINITY = "+Infinity";
  private static final String MINUS_INFINITY = "-Infinity";
  /**
   * Patterns for the lexicalFrom* formatters. The trailing 'Z' is a quoted literal, which is
   * correct only because each formatter is set to UTC_TIME_ZONE. Milliseconds and non-zero offsets
   * never appear in the output.
   */
  private static final String ISO8601_UTC_TIME_FORMAT = "HH:mm:ss'Z'";
  private static final String ISO8601_UTC_DATE_FORMAT = "yyyy-MM-dd'Z'";
  private static final String ISO8601_UTC_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

  public final static int STRING_BLOB_THRESHOLD = 1020;
  public final static int STRING_BLOB_CHAR_MIN_THRESHOLD = 250;
  
  /**
   * Zero-offset zone shared by every calendar and formatter in the rendering code, so the rendered
   * text does not depend on the JVM default zone.
   */
  private static final TimeZone UTC_TIME_ZONE = new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC");
  /**
   * ICU NFC normalizer used by lexicalFromString. Because of it, a precomposed é and an e followed
   * by a combining acute accent yield the same lexical and therefore the same encoding.
   */
  private static final Normalizer2 normalizer;
  static
  {
    normalizer = Normalizer2.getInstance(null, "nfc", Normalizer2.Mode.COMPOSE);
  }

  /**
   * Shared factory for XML calendar parsing in dateFromLexical, timeFromLexical and
   * datetimeFromLexical. If newInstance fails, the exception is only logged and the field stays
   * null. Those parsers then hit an exception inside their own catch-all blocks and report
   * RDF_MAP_TYP_FAIL.
   */
  private static DatatypeFactory datatypeFactory;
  static
  {
    try
    {
      datatypeFactory = DatatypeFactory.newInstance();
    }
    catch(Exception e)
    {
      AthnMsgs.captureException(logger, CLASS_NAME, "", 1, e);
    }
  }

  /**
   * The three fields below are independent caches of one literal, and any of them may be null.
   * Getters fill the missing ones on demand without locking, so volatile keeps each write visible
   * across threads. Two threads may still both derive the same form.
   */
  private LiteralType _type;
  private volatile Object _value;
  private volatile Long _encoded;
  private volatile String _lexical;

  /**
   * Locale of a language-tagged literal, or null. It takes part in the encoding (as lexical@tag),
   * in equals and in toLongString.
   */
  private ULocale _uLocale;

  /**
   * Core constructor behind every create factory. Only XSD_STRING lexicals are normalized here.
   * Other types keep their text exactly as passed, and canonical boolean, integer and decimal text
   * is produced later by getLexicalForm.
   */
  private TypedLexicalValue(LiteralType type, Long encoded, String lexical, ULocale uLocale)
  {
    _type = type;
    _encoded = encoded;
    _lexical = lexical;
    _uLocale = uLocale;
    if(type==LiteralType.XSD_STRING)
      _lexical = lexicalFromString(lexical);
  }

  /**
   * Resolves the numeric type code through LiteralType.valueFor and keeps only the lexical; _value
   * and _encoded are derived when first asked for.
   */
  public static TypedLexicalValue create(short typeCode, String lexical)
  {
    LiteralType type = LiteralType.valueFor(typeCode);
    return new TypedLexicalValue(type, null, lexical, null);
  }

  public static TypedLexicalValue create(URI typeUri, String lexical)
  {
    LiteralType type = LiteralType.valueFor(typeUri);
    return new TypedLexicalValue(type, null, lexical, null);
  }

  public static TypedLexicalValue create(LiteralType type, String lexical)
  {
    return new TypedLexicalValue(type, null, lexical, null);
  }

  /**
   * Builds a literal from its encoding alone. getLexicalForm later rebuilds the text through
   * toLexical, but for string, URI and BLOB types toLexical just returns _lexical, which is null
   * here.
   */
  public static TypedLexicalValue create(LiteralType type, Long encoded)
  {
    return new TypedLexicalValue(type, encoded, null, null);
  }

  /**
   * The tag goes through LocaleUtils.createValidated, while the part-wise overload below uses
   * createUnvalidated. Either way the resulting ULocale is folded into the encoding as lexical@tag
   * by getEncoded.
   */
  public static TypedLexicalValue create(LiteralType type, Long encoded, String lexical, String languageTag)
  {
    ULocale uLocale = LocaleUtils.createValidated(languageTag);
    return new TypedLexicalValue(type, encoded, lexical, uLocale);
  }

  public static TypedLexicalValue create(LiteralType type, Long encoded, String lexical, String language, String country, String variant)
  {
    ULocale uLocale = LocaleUtils.createUnvalidated(language, country, variant);
    return new TypedLexicalValue(type, encoded, lexical, uLocale);
  }

  /**
   * Bare instance for createBase64Binary, which assigns every field itself.
   */
  private TypedLexicalValue()
  {
  }

  /**
   * Makes a BLOB whose three forms all come from one long. For 42 the lexical is "42", the Java
   * value is the Long 42 and the encoding is 42, so getBlobID and getEncoded return 42 with no
   * conversion.
   */
  public static TypedLexicalValue createBase64Binary( long value )
  {
    final String METHOD_NAME = "createBase64Binary";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME,
                      value);
    }

    Long valueObject = value;
    TypedLexicalValue tlv = new TypedLexicalValue();
    tlv._type = LiteralType.BLOB;

    tlv._lexical = valueObject.toString();
    tlv._value = valueObject;
    tlv._encoded = value;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     tlv);
    }
    return tlv;
   
  }
  /**
   * Stores the URI as the Java value only. getEncoded later applies CRC64.generate to its string
   * form, and getLinkedNode replaces it in _value with a NamedNode wrapper.
   */
  public TypedLexicalValue(URI value)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, value );
    }

    _value = value;
    _type = LiteralType.XSD_ANY_URI;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
  }

  public TypedLexicalValue(String value)
  {
    this(value, false);
  }

  /**
   * With treatAsTime, the text is kept as an XSD_TIME lexical, and its encoding comes later from
   * timeFromLexical. Otherwise it becomes an XSD_STRING Java value stored without NFC
   * normalization. getLexicalForm normalizes it when it derives the lexical, so the encoding still
   * sees NFC text.
   */
  public TypedLexicalValue(String value, boolean treatAsTime)
  { 
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, new Object[]{value, Boolean.valueOf(treatAsTime)} );
    }
    
    if(treatAsTime)
    {
      _lexical = value;
      _type = LiteralType.XSD_TIME;      
    }
    else
    {
      _value = value;
      _type = LiteralType.XSD_STRING;
    }
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }

  }

  /**
   * A node also maps to XSD_ANY_URI. getEncoded applies CRC64.generate to asString(), and getURI
   * unwraps a NamedNode through get_uri.
   */
  public TypedLexicalValue(LinkedNode value)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, value );
    }

    _value = value;
    _type = LiteralType.XSD_ANY_URI;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
  }

  /**
   * Each boxed-type constructor stores only the Java value and its matching LiteralType.
   * getEncoded later widens Integer and Short to long, maps Boolean to 1 or 0, and runs Double and
   * Float through encodeDouble.
   */
  public TypedLexicalValue(Boolean value)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, value );
    }

    _value = value;
    _type = LiteralType.XSD_BOOLEAN;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
  }

  public TypedLexicalValue(Integer value)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, value );
    }

    _value = value;
    _type = LiteralType.XSD_INT;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
  }

  public TypedLexicalValue(Long value)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, value );
    }

    _value = value;
    _type = LiteralType.XSD_LONG;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
  }

  /**
   * A Double is encoded by encodeDouble. For example, 1.0 keeps its raw bits 0x3FF0000000000000,
   * while a negative value gets its magnitude bits inverted.
   */
  public TypedLexicalValue(Double value)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, value );
    }

    _value = value;
    _type = LiteralType.XSD_DOUBLE;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
  }

  public TypedLexicalValue(Float value)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, value );
    }

    _value = value;
    _type = LiteralType.XSD_FLOAT;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
  }

  public TypedLexicalValue(Short value)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, value );
    }

    _value = value;
    _type = LiteralType.XSD_SHORT;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
  }

  /**
   * The flag only picks XSD_DATETIME or XSD_DATE. Both keep the Date as the Java value and encode
   * it as epoch milliseconds.
   */
  public TypedLexicalValue(Date value, boolean treatAsDateTime)
  {
    final String METHOD_NAME = "TypedLexicalValue<init>";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering( CLASS_NAME, METHOD_NAME, new Object[]{value, Boolean.valueOf(treatAsDateTime)} );
    }

    _value = value;
    if (treatAsDateTime)
    {
      _type = LiteralType.XSD_DATETIME;
    }
    else
    {
      _type = LiteralType.XSD_DATE;
    }
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting( CLASS_NAME, METHOD_NAME );
    }
    
  }
  
  /**
   * Defaults to XSD_DATE, not XSD_DATETIME.
   */
  public TypedLexicalValue(Date value)
  {
    this(value, false);
  }

  /**
   * Valid only for BLOB. When no Java value is cached, the lexical is converted by
   * ByteConversion.HexToByte and cached in _value, so later calls return the same array instance.
   */
  public byte[] getMD5bytes() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getMD5bytes";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }
    if(_type!=LiteralType.BLOB)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, _type, LiteralType.BLOB});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
    if (_value==null)
    {
      if(_lexical==null)
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, _type});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;//<--------------------------------------------------------------------------- Throw exception
      }
      
      _value = ByteConversion.HexToByte(_lexical);
    }
      
    return (byte[])_value;
  }

  /**
   * Prefers the stored lexical and falls back to ByteConversion.ByteToHex of a cached byte array.
   * Unlike getMD5bytes, it caches nothing.
   */
  public String getMD5Hex() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getMD5Hex";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }
    
    if(_type!=LiteralType.BLOB)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, _type, LiteralType.BLOB});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
    if( _lexical!=null )
    {            
      return _lexical;
    }
    else if(_value!=null)
    {
      return ByteConversion.ByteToHex((byte[])_value);
    }
    else
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, _type});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
  }

  /**
   * Valid only for XSD_ANY_URI. A lexical is turned into a URI through
   * AtheneStaticURICache.getOrCreateSafe and cached, and a syntax error is reported as
   * RDF_MAP_TYP_FAIL.
   */
  public URI getURI() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getURI";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }
    
    if (_type != LiteralType.XSD_ANY_URI)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, URI.class, LiteralType.XSD_ANY_URI});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
    
    if (_value==null)
    {
      if(_lexical==null)
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, URI.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;//<--------------------------------------------------------------------------- Throw exception
      }
      try
      {
        _value = AtheneStaticURICache.getOrCreateSafe(_lexical);
      }
      catch (URISyntaxException urise)
      {
        AthnMsgs.captureException(logger, CLASS_NAME, "getURI", 465, urise);
        UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, URI.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
        throw umte2;//<--------------------------------------------------------------------------- Throw exception
      }
    }
    URI uriVal = null;

    // getLinkedNode may already have replaced a cached URI with a NamedNode, so that wrapper is
    // unwrapped here. Any other cached object is cast straight to URI.
    if (_value instanceof NamedNode)
    {
      uriVal = ((NamedNode) _value).get_uri();
    }
    else
    {
      uriVal = (URI) _value;
    }

    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     uriVal);
    }
    return uriVal;
  }

  /**
   * Valid only for XSD_STRING. Returns the Java value if set, else the lexical, which the core
   * constructor already NFC-normalized; nothing is cached.
   */
  public String getString() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getString";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    if (_type!=LiteralType.XSD_STRING)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, String.class, LiteralType.XSD_STRING});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception
    }

    String strVal = (String)_value;

    if (strVal==null)
      strVal = _lexical;

    if (strVal == null)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, String.class});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     strVal);
    }
    return strVal;
  }

  /**
   * Accepts XSD_INT and the four integer subrange types, all of which share the int-sized encoding
   * produced by integerFromLexical.
   */
  public Integer getInt() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getInt";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }
    
    if (_type!=LiteralType.XSD_INT && _type!=LiteralType.XSD_NEGATIVE_INTEGER && _type!=LiteralType.XSD_NON_NEGATIVE_INTEGER && _type!=LiteralType.XSD_NON_POSITIVE_INTEGER && _type!=LiteralType.XSD_POSITIVE_INTEGER)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, Integer.class, LiteralType.XSD_INT});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception
    }

    Integer intVal = null;
    // Lookup order is cached value, then encoding, then lexical. Whatever succeeds is cached in
    // _value, so later calls skip parsing; the numeric getters below follow the same order.
    if(_value==null)
    {
      if ( _encoded != null )
      {
        // intValue keeps only the low 32 bits, so an encoding of 4294967297 yields 1.
        _value = _encoded.intValue();
      }
      else if(_lexical!=null)
      {
        try
        {
          // Text outside int range, such as "3000000000", throws NumberFormatException and is
          // reported as RDF_MAP_TYP_FAIL.
          _value =  Integer.parseInt(_lexical);
        }
        catch (NumberFormatException nfe)
        {
          AthnMsgs.captureException(logger, CLASS_NAME, "getInt", 550, nfe);
          UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, Integer.class});
          logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
          throw umte2;//<--------------------------------------------------------------
        }
      }
      else
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, Integer.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;//<--------------------------------------------------------------------------- Throw exception
      }
    }
    intVal = (Integer)_value;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     intVal);
    }      
    return intVal;
  }

  public Boolean getBoolean() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getBoolean";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    

    // Valid only for XSD_BOOLEAN.
    if (_type!=LiteralType.XSD_BOOLEAN)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, Boolean.class, LiteralType.XSD_BOOLEAN});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }
  
    Boolean boolVal = null;
    if(_value==null)
    {
      if ( _encoded != null )//if we have encoded, use it
      {
        // Any positive encoding reads as true; 0 and negative encodings read as false.
        _value = _encoded>0?Boolean.TRUE:Boolean.FALSE;//retain the one-of-two semantics of boolean
      }
      else if ( _lexical != null )//otherwise use the lexical value
      {
        try
        {
          // "TRUE" and "False" in any case are parsed normally. Any other text except "0",
          // including "1" or "yes", reads as true. booleanFromLexical, which produces the
          // encoding, is stricter and rejects "yes".
          if(_lexical.equalsIgnoreCase("true") || _lexical.equalsIgnoreCase("false"))
          {
            _value = Boolean.parseBoolean(_lexical);
          }
          // we gave a special boolean value -
          // return false only if lexical is '0'.
          else if(_lexical.equalsIgnoreCase("0"))
          {
            _value = false;
          }
          else
          {
            _value = true;
          }
        }
        catch (NumberFormatException nfe)
        {
          AthnMsgs.captureException(logger, CLASS_NAME, "getBoolean", 599, nfe);
          UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, Long.class});
          logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
          throw umte2;//<--------------------------------------------------------------
        }
      }
      else
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, Long.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
    }
    boolVal = (Boolean)_value;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     boolVal);
    }
    return boolVal;
  }
  
  /**
   * Returns the encoding unchanged with no derivation. For a BLOB from createBase64Binary this is
   * the given long; otherwise it is whatever encoding was supplied or already computed, possibly
   * null.
   */
  public Long getBlobID() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getBlobID";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    if (_type!=LiteralType.BLOB)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, byte[].class, LiteralType.BLOB});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }
  
    Long longVal = null;
    longVal = _encoded; 
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     longVal);
    }
    return longVal;
  }
  
  
  /**
   * Valid only for XSD_LONG. The encoding of a long is the long itself, so it is used directly;
   * otherwise the lexical is parsed with Long.parseLong.
   */
  public Long getLong() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getLong";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    if (_type!=LiteralType.XSD_LONG)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, Long.class, LiteralType.XSD_LONG});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }
  
    Long longVal = null;
    if(_value==null)
    {
      if ( _encoded != null )
      {
        _value = _encoded;
      }
      else if ( _lexical != null )
      {
        try
        {
          _value =  Long.parseLong(_lexical);
        }
        catch (NumberFormatException nfe)
        {
          AthnMsgs.captureException(logger, CLASS_NAME, "getLong", 663, nfe);
          UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, Long.class});
          logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
          throw umte2;//<--------------------------------------------------------------
        }
      }
      else
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, Long.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
    }
    longVal = (Long) _value; 
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     longVal);
    }
    return longVal;
  }

  /**
   * Valid only for XSD_SHORT.
   */
  public Short getShort() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getShort";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    if (_type!=LiteralType.XSD_SHORT)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, Short.class, LiteralType.XSD_SHORT});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }

    Short shortVal = null;
    if(_value==null)
    {
      if ( _encoded != null )
      {
        // shortValue keeps only the low 16 bits, so an encoding of 70000 yields 4464.
        _value = _encoded.shortValue();
      }
      else if ( _lexical != null )
      {
        try
        {
          _value =  Short.parseShort(_lexical);
        }
        catch (NumberFormatException nfe)
        {
          AthnMsgs.captureException(logger, CLASS_NAME, "getShort", 704, nfe);
          UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, Short.class});
          logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
          throw umte2;//<--------------------------------------------------------------
        }
      }
      else
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, Short.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
    }
    shortVal = (Short)_value;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     shortVal);
    }      
    return shortVal;
  }
  
  /**
   * Valid only for XSD_INTEGER. There is no path from _encoded, because that encoding is a
   * CRC64.generate result of the text (see bigIntegerFromLexical), so only the lexical can supply
   * the value.
   */
  public BigInteger getBigInteger() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getBigInteger";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    if (_type!=LiteralType.XSD_INTEGER)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, BigInteger.class, LiteralType.XSD_INTEGER});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }
  
    BigInteger bigVal = null;
    if(_value==null)
    {
      if(_lexical!=null)
      {
        try
        {
          _value = new BigInteger(_lexical);
        }
        catch (NumberFormatException nfe)
        {
          AthnMsgs.captureException(logger, CLASS_NAME, "getBigInteger", 743, nfe);
          UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, BigInteger.class});      
          logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
          throw umte2;//<--------------------------------------------------------------
        }
      }
      else
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, BigInteger.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
    }
    bigVal = (BigInteger)_value;  
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     bigVal);
    }
    return bigVal;
  }  

  /**
   * No type check here. A cached URI is wrapped in a NamedNode that replaces it in _value, and a
   * lexical is resolved through AtheneStaticURICache.getOrCreateSafe and wrapped the same way. A
   * cached object that is neither a LinkedNode nor a URI leaves the result null.
   */
  public LinkedNode getLinkedNode() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getLinkedNode";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }
    
    LinkedNode node = null;
    if (_value!=null)
    {
      if(_value instanceof LinkedNode)
      {
        node = (LinkedNode)_value;
      }
      else if(_value instanceof URI)
      {
        node = new NamedNode((URI)_value);
        _value = node;
      }
    }
    else
    {
      if(_lexical==null)
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, URI.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;//<--------------------------------------------------------------------------- Throw exception
      }
      try
      {
        node = new NamedNode(AtheneStaticURICache.getOrCreateSafe(_lexical));
        _value = node;
      }
      catch (URISyntaxException urise)
      {
        AthnMsgs.captureException(logger, CLASS_NAME, "getLinkedNode", 783, urise);
        UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, URI.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
        throw umte2;//<--------------------------------------------------------------------------- Throw exception
      }
    }
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     node);
    }
    return node;
  }  

  /**
   * There is no type check here. Without a value, the lexical is read by dateFromLexical, with a
   * missing zone taken as UTC, and a malformed one fails with RDF_MAP_TYP_FAIL. The milliseconds
   * are cached in _encoded and the Date in _value.
   */
  public Date getDate() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getDate";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    if(_value==null)
    {
      if(_encoded==null && _lexical!=null)
      {
        _encoded = dateFromLexical(_lexical);
      }
      if(_encoded==null)
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, Date.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
      // The calendar uses the default zone, but the resulting Date holds only epoch milliseconds,
      // so the instant matches the encoding exactly.
      GregorianCalendar gc = new GregorianCalendar();
      gc.setTimeInMillis(_encoded);
      _value =  gc.getTime();
    }
    Date dateVal = (Date) _value;        
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     dateVal);
    }
    return dateVal;
  }

  /**
   * Same derivation as getDate, but a lexical is read by datetimeFromLexical.
   */
  public Date getDateTime() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getDateTime";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    if(_value==null)
    {
      // An encoding already present, for instance from create(type, encoded), is used directly,
      // and the lexical is then never parsed.
      if(_encoded==null && _lexical!=null)
      {
        _encoded = datetimeFromLexical(_lexical);
      }
      if(_encoded==null)
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, Date.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
      GregorianCalendar gc = new GregorianCalendar();
      gc.setTimeInMillis(_encoded);
      _value =  gc.getTime();
    }
    Date dateTimeVal = (Date) _value;        
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     dateTimeVal);
    }
    return dateTimeVal;
  }
  
  public Double getDouble() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getDouble";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    // Valid only for XSD_DOUBLE.
    if (_type!=LiteralType.XSD_DOUBLE)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, Double.class, LiteralType.XSD_DOUBLE});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }
  
    Double doubleVal = null;
    if(_value==null)
    {
      if(_encoded!=null)
      {
        // decodeDouble undoes encodeDouble, so the exact original double bits come back.
        _value = decodeDouble(_encoded);
    	}
    	else if ( _lexical != null )
    	{
    	  try 
    	  {
    	    // Double.parseDouble reads Java's "Infinity" but not XSD's "INF". A lexical "INF"
    	    // therefore fails here with RDF_MAP_TYP_FAIL, while doubleFromLexical rewrites it
    	    // before parsing.
    	    _value = Double.parseDouble(_lexical);
    	  }
    	  catch (NumberFormatException nfe)
    	  {
    	    AthnMsgs.captureException(logger, CLASS_NAME, "getDouble", 885, nfe);
    	    UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, Double.class});
    	    logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
    	    throw umte2;//<--------------------------------------------------------------
    	  }
    	}
    	else
    	{
    		UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, Double.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;        
    	}        
    }
    doubleVal = (Double)_value;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     doubleVal);
    }
    return doubleVal;
  }
  
 	/**
 	 * Maps a double to a long whose signed order follows numeric order. Values with a clear sign
 	 * bit keep their raw IEEE bits; when the sign bit is set, the other 63 bits are inverted and
 	 * the sign is kept. So -0.0 (0x8000000000000000) becomes -1, and -1.0 (0xBFF0000000000000)
 	 * becomes 0xC00FFFFFFFFFFFFF, which is below -1 just as -1.0 is below -0.0.
 	 */
 	public static long encodeDouble(double value)
	{
		long encoded = Double.doubleToLongBits(value);
		// The unsigned shift leaves just the sign bit as 0 or 1.
		long test = (encoded & 0x8000000000000000L) >>> 63;
		if (test > 0)
			encoded = (~encoded)|0x8000000000000000L;
		return encoded;
	}
	
 	/**
 	 * Applies the same transform, which is its own inverse: an encoded negative still has its sign
 	 * bit set, so its magnitude bits are flipped back.
 	 */
 	private static double decodeDouble(long encoded)
	{
  	long test = (encoded & 0x8000000000000000L) >>> 63;
		if (test > 0)
			encoded = (~encoded)|0x8000000000000000L;		
		return Double.longBitsToDouble(encoded);
	}
 	
  public Float getFloat() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getFloat";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    // Valid only for XSD_FLOAT.
    if (_type!=LiteralType.XSD_FLOAT)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, Float.class, LiteralType.XSD_FLOAT});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }

    Float floatVal = null;
    if(_value==null)
    {
      if(_encoded!=null)
      {
        // Encodings hold the float widened to double (see floatFromLexical). Decoding as double
        // and narrowing back to float therefore loses nothing.
        _value = ((Double)decodeDouble(_encoded)).floatValue();
      }
      else if ( _lexical != null )
      {
        try
        {
          _value = Float.parseFloat(_lexical);
        }
        catch (NumberFormatException nfe)
        {
          AthnMsgs.captureException(logger, CLASS_NAME, "getFloat", 947, nfe);
          UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, Float.class});
          logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
          throw umte2;//<--------------------------------------------------------------
        }
      }
      else
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, Float.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;        
      }
    }
    floatVal = (Float)_value;
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.exiting(CLASS_NAME,
                     METHOD_NAME,
                     floatVal);
    }
    return floatVal;
  }
  
  public BigDecimal getBigDecimal() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getBigDecimal";
    if ( logger.isLoggable(Level.FINER) )
    {
      logger.entering(CLASS_NAME,
                      METHOD_NAME);
    }

    // Valid only for XSD_DECIMAL. Like getBigInteger, it reads only the lexical.
    if (_type!=LiteralType.XSD_DECIMAL)
    {
      UnMappableTypeException umte = new UnMappableTypeException("RDF_INCORRECT_TYPE", new Object[]{_value, BigDecimal.class, LiteralType.XSD_DECIMAL});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }
  
    BigDecimal bigVal = null;
    if(_value==null)
    {
      if(_lexical!=null)
      {
        try
        {
          // Stripping trailing zeros makes "2.50" and "2.5" give equal BigDecimal values,
          // including equal scale.
          _value = new BigDecimal(_lexical).stripTrailingZeros();
        }
        catch (NumberFormatException nfe)
        {
          AthnMsgs.captureException(logger, CLASS_NAME, "getBigDecimal", 986, nfe);
          UnMappableTypeException umte2 = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_lexical, BigDecimal.class});      
          logger.throwing(CLASS_NAME, METHOD_NAME, umte2);
          throw umte2;//<--------------------------------------------------------------
        }
      }
      else
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{_value, BigDecimal.class});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
    }
    bigVal = (BigDecimal)_value;
    if ( logger.isLoggable(Level.FINER) )
    {
    logger.exiting(CLASS_NAME,
                   METHOD_NAME,
                   bigVal);
    }
    return bigVal;        
  }
  
  /**
   * Returns true for UNKNOWN, URI, string, integer, decimal and BLOB. For URI, string, integer and
   * decimal, encodeLexical builds the encoding with CRC64.generate rather than from the value
   * itself. The int, long, short, boolean, float, double and temporal types return false.
   */
  public static boolean isHashed(short typeCode) 
  {
    LiteralType literalType = LiteralType.valueFor( typeCode );
    boolean isHashed;
    switch ( literalType )
    {
      case UNKNOWN:
      case XSD_ANY_URI:
      case XSD_STRING:
      case XSD_INTEGER:
      case XSD_DECIMAL:
      case BLOB:
        isHashed = true;
        break;
      default:
        isHashed = false;
        break;
    }
    return isHashed;
  }
  
  /**
   * Get the encoded value
   * @return encoded value
   * @throws UnMappableTypeException
   */
  public Long getEncoded() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getEncoded";
    
    // A supplied or previously computed encoding is returned unchanged. Otherwise the runtime
    // class of the Java value picks the method, and the lexical is used only when no Java value
    // exists. A Java value of any class not listed below leaves _encoded null.
    if (_encoded == null)
    {
      if(_value!=null)
      {
        if ( _value instanceof Integer )
        {
          _encoded = ((Integer)_value).longValue();
        }
        else if ( _value instanceof Long )
        {
          _encoded = (Long)_value;
        }
        else if ( _value instanceof String )
        {
          // Strings are encoded from their NFC lexical rather than the raw value, so a
          // constructor-built String matches one created from the same text. With a locale the tag
          // is appended, so "chat" tagged fr is encoded as CRC64.generate("chat@fr").
          String lexical = getLexicalForm();
	      if ( _uLocale!=null )
	      {
	        _encoded = CRC64.generate(lexical+"@"+getLanguageTag());
	      }
	      else 
	      {
	        _encoded = CRC64.generate(lexical);
	      }
        }
        else if ( _value instanceof Short )
        {
          _encoded = ((Short)_value).longValue();
        }
        else if ( _value instanceof URI )
        {
  	      _encoded = CRC64.generate(((URI)_value).toString());
        }
        else if ( _value instanceof Date )
        {
  	      // A Date encodes as epoch milliseconds, the same scale dateFromLexical and
  	      // datetimeFromLexical produce from text.
  	      _encoded = ((Date)_value).getTime();
        }
        else if ( _value instanceof Double )
        {
  	      _encoded = encodeDouble(((Double)_value));
        }
        else if ( _value instanceof Float )
        {
  	      // A Float is widened to double first, as floatFromLexical does, so a Float value and its
  	      // lexical give the same encoding.
  	      _encoded = encodeDouble(((Float)_value).doubleValue());
        }
        else if ( _value instanceof LinkedNode )
        {
          _encoded = CRC64.generate(((LinkedNode)_value).asString());
        }
        else if ( _value instanceof Boolean )
        {
          _encoded = (Boolean)_value?(Long)1l:(Long)0l;
        }
        else if ( _value instanceof byte[] )
        {
          _encoded = CRC64.generate((byte[])_value);
        }
        else if ( _value instanceof BigInteger )
        {
  	      // Big numbers are encoded through their canonical text so they match the lexical path.
  	      // For example, BigInteger 7 and the lexical "007" both feed "7" to CRC64.generate.
  	      _encoded = CRC64.generate(lexicalFromBigInteger((BigInteger)_value));
        }
        else if ( _value instanceof BigDecimal )
        {
  	      // A BigDecimal reaches _value only through getBigDecimal, which has already stripped
  	      // trailing zeros, so it renders the same text as bigDecimalFromLexical.
  	      _encoded = CRC64.generate(lexicalFromBigDecimal((BigDecimal)_value));
        }
      }
      else if ( _lexical != null )
      {
        // A tagged lexical is combined with the tag exactly as in the String branch, so tagged
        // strings agree whichever form they were built from. Without a locale, encodeLexical picks
        // a parser by _type.
        if ( _uLocale!=null )
        {
          _encoded = CRC64.generate(_lexical+"@"+getLanguageTag());
        }
        else 
        {
          _encoded = encodeLexical(_type, _lexical);
        } 
      }
      else
      {
        // All three forms are absent, so there is nothing to encode.
        UnMappableTypeException umte = new UnMappableTypeException("RDF_INT_NULL_FAIL", new Object[]{});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
    }
    
    if ( logger.isLoggable(Level.FINEST) )
    {
	    logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
			            Long.toString(_encoded));  
    }
    return _encoded;
  }

  /**
   * Dispatches on the literal type to the static parser that turns lexical text into the long
   * encoding. The four integer subrange types share the int-sized parser, and STRING_BLOB text is
   * read as a decimal long. Any type not listed, such as BLOB or UNKNOWN, fails with
   * RDF_MAP_TYP_FAIL.
   */
  private Long encodeLexical(LiteralType type, String cannonical) throws UnMappableTypeException
  {
    final String METHOD_NAME = "encodeLexical";
    Long value = null;
    switch (type) {
    case XSD_ANY_URI:
      value = CRC64.generate(cannonical);
      break;
    case XSD_STRING:
      value = CRC64.generate(cannonical);
      break;
    case XSD_BOOLEAN:
      value = booleanFromLexical(cannonical);
      break;
    case XSD_DATE:
      value = dateFromLexical(cannonical);
      break;
    case XSD_DATETIME:
      value = datetimeFromLexical(cannonical);
      break;
    case XSD_DOUBLE:
      value = doubleFromLexical(cannonical);
      break;
    case XSD_FLOAT:
      value = floatFromLexical(cannonical);
      break;
    case XSD_INT:
      value = integerFromLexical(cannonical);
      break;
    case XSD_INTEGER:
      value = bigIntegerFromLexical(cannonical);
      break;
    case XSD_LONG:
      value = longFromLexical(cannonical);
      break;
    case XSD_NEGATIVE_INTEGER:
      value = integerFromLexical(cannonical);
      break;
    case XSD_NON_NEGATIVE_INTEGER:
      value = integerFromLexical(cannonical);
      break;
    case XSD_NON_POSITIVE_INTEGER:
      value = integerFromLexical(cannonical);
      break;
    case XSD_POSITIVE_INTEGER:
      value = integerFromLexical(cannonical);
      break;
    case XSD_SHORT:
      value = shortFromLexical(cannonical);
      break;
    case XSD_DECIMAL:
      value = bigDecimalFromLexical(cannonical);
      break;
    case STRING_BLOB:
      value = longFromLexical(cannonical);
      break;
    case XSD_TIME:
      value = timeFromLexical(cannonical);
      break;
    default:
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{cannonical, "unsupported"});
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
    return value;
  }

  /**
   * Accepts "1", "0", and "true" or "false" in any case; "1" becomes "true" and "0" becomes
   * "false" before parsing, then true maps to 1 and false to 0. parseBoolean returns false for any
   * other text, so a 0 is kept only when the text really reads false, and "yes" throws
   * RDF_MAP_TYP_FAIL.
   */
  private static Long booleanFromLexical(String lexical) throws UnMappableTypeException
  {
    final String METHOD_NAME = "booleanFromLexical";
    Long internal = null;
    try
    {
      if(lexical.equals("1"))
      {
        lexical = "true";
      }
      else
      if(lexical.equals("0"))
      {
        lexical = "false";
      }
      internal = (Boolean.parseBoolean(lexical)?Long.valueOf(1):Long.valueOf(0));
      if ( internal == 0 && !lexical.equalsIgnoreCase("false") )
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Boolean"});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;//<--------------------------------------------------------------------------- Throw exception	
      }
      
    }
    catch (NumberFormatException nfe)
    {
	    AthnMsgs.captureException(logger, CLASS_NAME, "booleanFromLexical", 1138, nfe);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Boolean"}, (Throwable)nfe);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception	
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical + ", " + internal);    
    }
    return internal;
  }

  /**
   * Parses within short range, so "40000" fails. On a bad number the failure is logged and an
   * UnMappableTypeException is recorded as thrown, but the original NumberFormatException is what
   * propagates, and equals and hashCode catch that type separately. The int, long, BigInteger and
   * BigDecimal parsers below do the same.
   */
  private static Long shortFromLexical(String lexical)
  {
    final String METHOD_NAME = "shortFromLexical";
    Long internal = null;
    try
    {
      internal = (Long) new Short(lexical).longValue();
    }
    catch (NumberFormatException nfe)
    {
	    AthnMsgs.captureException(logger, CLASS_NAME, "shortFromLexical", 1158, nfe);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Short"}, (Throwable)nfe);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw nfe;//<--------------------------------------------------------------------------- Throw exception	
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical + ", " + internal);    
    }
    return internal;
  }

  /**
   * Parses within int range, so "3000000000" fails; the encoding is the int widened to long.
   */
  private static Long integerFromLexical(String lexical)
  {
    final String METHOD_NAME = "integerFromLexical";
    Long internal = null;
    try
    {
      internal = (Long) new Integer(lexical).longValue();
    }
    catch (NumberFormatException nfe)
    {
	    AthnMsgs.captureException(logger, CLASS_NAME, "integerFromLexical", 1178, nfe);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Integer"}, (Throwable)nfe);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw nfe;//<--------------------------------------------------------------------------- Throw exception	
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical + ", " + internal);    
    }
    return internal;
  }

  /**
   * The encoding of a long is the parsed long itself.
   */
  private static Long longFromLexical(String lexical)
  {
    final String METHOD_NAME = "longFromLexical";
    Long internal = null;
    try
    {
      internal = new Long(lexical);
    }
    catch (NumberFormatException nfe)
    {
	    AthnMsgs.captureException(logger, CLASS_NAME, "longFromLexical", 1198, nfe);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Long"}, (Throwable)nfe);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw nfe;//<--------------------------------------------------------------------------- Throw exception	
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical + ", " + internal);    
    }
    return internal;
  }

  /**
   * The parsed number is rendered back to canonical text before CRC64.generate, so "+7", "007" and
   * "7" share one encoding.
   */
  private static Long bigIntegerFromLexical(String lexical)
  {
    final String METHOD_NAME = "bigIntegerFromLexical";
    BigInteger internal = null;
    try
    {
      internal = new BigInteger(lexical);
    }
    catch (NumberFormatException nfe)
    {
	    AthnMsgs.captureException(logger, CLASS_NAME, "bigIntegerFromLexical", 1218, nfe);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "BigInteger"}, (Throwable)nfe);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw nfe;//<--------------------------------------------------------------------------- Throw exception	
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical+", "+internal);    
    }
    return CRC64.generate(lexicalFromBigInteger(internal));
  }

  /**
   * Turns float text into the encodeDouble form of the float widened to double, after rewriting
   * XSD infinities to Java's spelling. A finite literal beyond float range, such as "1e39", throws
   * RDF_MAP_OUT_OF_BOUNDARY. So does "1e400", which parses to infinity but is not spelled as one,
   * while NaN passes because every comparison with NaN is false.
   */
  private static Long floatFromLexical(String lexical) throws UnMappableTypeException
  {
    final String METHOD_NAME = "floatFromLexical";
    Long iDouble = null;
    try
    {
      if(lexical.equals(XSD_INF))
      {
        lexical = INFINITY;
      }
      if(lexical.equals(XSD_PINF))
      {
        lexical = INFINITY;
      }
      if(lexical.equals(XSD_MINF))
      {
        lexical = MINUS_INFINITY;
      }
      double xDouble = Double.parseDouble(lexical);
      if(!lexical.equals(INFINITY) && !lexical.equals(MINUS_INFINITY) && (xDouble>Float.MAX_VALUE  || xDouble<-Float.MAX_VALUE))
      {
        // This exception is not a NumberFormatException, so it leaves the method directly rather
        // than being rewrapped by the catch below.
        throw new UnMappableTypeException("RDF_MAP_OUT_OF_BOUNDARY", new Object[]{lexical}, null);
      }
      // Parsing again as float rounds to the nearest float, so "0.1" is stored as
      // 0.10000000149011612. getFloat and lexicalFromFloat get 0.1 back after narrowing.
      xDouble = Float.valueOf(Float.parseFloat(lexical)).doubleValue();
      iDouble = encodeDouble(xDouble);
    }
    catch(NumberFormatException nfe)
    {
      AthnMsgs.captureException(logger, CLASS_NAME, "floatFromLexical", 1248, nfe);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Double"}, (Throwable)nfe);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception	
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical+", "+iDouble);    
    }
    return iDouble;
  }
  
  /**
   * Same infinity rewriting as floatFromLexical, but with no range check and no float rounding.
   * Any text Double.parseDouble rejects is reported as RDF_MAP_TYP_FAIL.
   */
  private static Long doubleFromLexical(String lexical) throws UnMappableTypeException
  {
    final String METHOD_NAME = "doubleFromLexical";
    Long iDouble = null;
    try
    {
      if(lexical.equals(XSD_INF))
      {
        lexical = INFINITY;
      }
      if(lexical.equals(XSD_PINF))
      {
        lexical = INFINITY;
      }
      if(lexical.equals(XSD_MINF))
      {
        lexical = MINUS_INFINITY;
      }
      double xDouble = Double.parseDouble(lexical);
      iDouble = encodeDouble(xDouble);
    }
    catch(NumberFormatException nfe)
    {
      AthnMsgs.captureException(logger, CLASS_NAME, "doubleFromLexical", 1272, nfe);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Double"}, (Throwable)nfe);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;//<--------------------------------------------------------------------------- Throw exception	
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical+", "+iDouble);    
    }
    return iDouble;
  }

  /**
   * Trailing zeros are stripped before rendering, so "3.00" and "3" both become "3.0" through
   * lexicalFromBigDecimal and share one encoding.
   */
  private static Long bigDecimalFromLexical(String lexical)
  {
    final String METHOD_NAME = "bigDecimalFromLexical";
    BigDecimal internal = null;
    try
    {
      internal = new BigDecimal(lexical).stripTrailingZeros();
    }
    catch (NumberFormatException nfe)
    {
	    AthnMsgs.captureException(logger, CLASS_NAME, "bigDecimalFromLexical", 1292, nfe);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "BigDecimal"}, (Throwable)nfe);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw nfe;//<--------------------------------------------------------------------------- Throw exception	
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical+", "+internal);    
    }
    return CRC64.generate(lexicalFromBigDecimal(internal));
  }
  
  /**
   * Parses the XSD lexical with the shared DatatypeFactory and returns epoch milliseconds. A value
   * with no zone offset is given offset 0, so the same text gives the same milliseconds whatever
   * the JVM default zone. Any failure, from bad syntax to a null factory, becomes RDF_MAP_TYP_FAIL
   * carrying the cause.
   */
  private static Long dateFromLexical(String lexical) throws UnMappableTypeException
  {
    final String METHOD_NAME = "dateFromLexical";
    Long millis = null;
    try
    {
      XMLGregorianCalendar xmlgc = datatypeFactory.newXMLGregorianCalendar(lexical);
      if(xmlgc.getTimezone()==DatatypeConstants.FIELD_UNDEFINED)
      {
        xmlgc.setTimezone(0);
      }
      GregorianCalendar gc = xmlgc.toGregorianCalendar();
      millis = gc.getTimeInMillis();
    }
    catch (Exception e)
    {
      AthnMsgs.captureException(logger, CLASS_NAME, "dateFromLexical", 1347, e);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Date"}, (Throwable)e);
       logger.throwing(CLASS_NAME, METHOD_NAME, umte);
       throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical+", "+millis);    
    }
    return millis;
  }

  /**
   * Same parsing as dateFromLexical. A time lexical has no date fields, so the milliseconds depend
   * on how XMLGregorianCalendar.toGregorianCalendar fills undefined fields.
   */
  private static Long timeFromLexical(String lexical) throws UnMappableTypeException
  {
    final String METHOD_NAME = "timeFromLexical";
    Long millis = null;
    try
    {
      XMLGregorianCalendar xmlgc = datatypeFactory.newXMLGregorianCalendar(lexical);
      if(xmlgc.getTimezone()==DatatypeConstants.FIELD_UNDEFINED)
      {
        xmlgc.setTimezone(0);
      }
      GregorianCalendar gc = xmlgc.toGregorianCalendar();
      millis = gc.getTimeInMillis();
    }
    catch (Exception e)
    {
      AthnMsgs.captureException(logger, CLASS_NAME, "timeFromLexical", 1385, e);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Time"}, (Throwable)e);
       logger.throwing(CLASS_NAME, METHOD_NAME, umte);
       throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical+", "+millis);    
    }
    return millis;
  }
  /**
   * Same logic as dateFromLexical, applied to dateTime lexicals; only the error label differs.
   */
  private static Long datetimeFromLexical(String lexical) throws UnMappableTypeException
  {
    final String METHOD_NAME = "datetimeFromLexical";
    Long millis = null;
    try
    {
      XMLGregorianCalendar xmlgc = datatypeFactory.newXMLGregorianCalendar(lexical);
      if(xmlgc.getTimezone()==DatatypeConstants.FIELD_UNDEFINED)
      {
        xmlgc.setTimezone(0);
      }
      GregorianCalendar gc = xmlgc.toGregorianCalendar();
      millis = gc.getTimeInMillis();
    }
    catch (Exception e)
    {
      AthnMsgs.captureException(logger, CLASS_NAME, "datetimeFromLexical", 1423, e);	
      UnMappableTypeException umte = new UnMappableTypeException("RDF_MAP_TYP_FAIL", new Object[]{lexical, "Datetime"}, (Throwable)e);
       logger.throwing(CLASS_NAME, METHOD_NAME, umte);
       throw umte;//<--------------------------------------------------------------------------- Throw exception
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  lexical+", "+millis);    
    }
    return millis;
  }

  /**
   * Inverse of encodeLexical, called by getLexicalForm only when _lexical is null and _encoded is
   * set. URI, string, integer, decimal and BLOB return _lexical, which is null on that path,
   * because their encodings are not decoded back. The remaining listed types are rebuilt from
   * _encoded, and unlisted types give null.
   */
  private String toLexical()
  {
    String lexical;
    switch (_type) {
    case XSD_ANY_URI:
      lexical = _lexical;
      break;
    case XSD_STRING:
      lexical = _lexical;
      break;
    case XSD_BOOLEAN:
      lexical =  lexicalFromBoolean(_encoded);
      break;
    case XSD_DATE:
      lexical =  lexicalFromDate(_encoded);
      break;
    case XSD_DATETIME:
      lexical =  lexicalFromDatetime(_encoded);
      break;
    case XSD_DOUBLE:
      lexical =  lexicalFromDouble(_encoded);
      break;
    case XSD_FLOAT:
      lexical =  lexicalFromFloat(_encoded);
      break;
    case XSD_INT:
      lexical =  lexicalFromInteger(_encoded);
      break;
    case XSD_INTEGER:
      lexical = _lexical;
      break;
    case XSD_LONG:
      lexical =  lexicalFromLong(_encoded);
      break;
    case XSD_NEGATIVE_INTEGER:
      lexical =  lexicalFromInteger(_encoded);
      break;
    case XSD_NON_NEGATIVE_INTEGER:
      lexical =  lexicalFromInteger(_encoded);
      break;
    case XSD_NON_POSITIVE_INTEGER:
      lexical =  lexicalFromInteger(_encoded);
      break;
    case XSD_POSITIVE_INTEGER:
      lexical =  lexicalFromInteger(_encoded);
      break;
    case XSD_SHORT:
      lexical =  lexicalFromShort(_encoded);
      break;
    case XSD_DECIMAL:
      lexical = _lexical;
      break;
    case BLOB:
      lexical = _lexical;
      break;
    case STRING_BLOB:
      lexical =  lexicalFromLong(_encoded);
      break;
    case XSD_TIME:
      lexical =  lexicalFromTime(_encoded);
      break;
    default:
      lexical = null;
      break;
    }
    return lexical;
  }

  /**
   * Null passes through unchanged; any other text is NFC-normalized with the shared normalizer.
   */
  private static String lexicalFromString(String stringValue)
  {
    final String METHOD_NAME = "lexicalFromString";
    String lexical;
    if ( stringValue != null )
    {
      lexical = normalizer.normalize(stringValue);//<--NFC
    }
    else
    {
      lexical = null;
    }

    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  stringValue + ", " + lexical);
    }
    return lexical;
  }

  /**
   * Only an encoding of exactly 1 reads as true; 0 and every other number give "false".
   */
  private static String lexicalFromBoolean(Long booleanValue)
  {
    final String METHOD_NAME = "lexicalFromBoolean";
    String lexical;
    if(booleanValue==1)
    {
      lexical = "true";
    }
    else
      lexical = "false";
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  booleanValue + ", " + lexical);    
    }
    return lexical;
  }

  
  /**
   * Short, int and long encodings are the values themselves, so their text is just Long.toString.
   */
  private static String lexicalFromShort(Long shortValue)
  {
    final String METHOD_NAME = "lexicalFromShort";
    String lexical = shortValue.toString();
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  shortValue + ", " + lexical);    
    }
    return lexical;
  }

  private static String lexicalFromInteger(Long integerValue)
  {
    final String METHOD_NAME = "lexicalFromInteger";
    String lexical = integerValue.toString();
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  integerValue+", "+lexical);    
    }
    return lexical;
  }

  private static String lexicalFromLong(Long longValue)
  {
    final String METHOD_NAME = "lexicalFromLong";
    String lexical = longValue.toString();
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  longValue+", "+lexical);    
    }
    return lexical;
  }

  /**
   * Decodes to double, narrows to float and prints with Float.toString. It then swaps Java's
   * infinity spellings for XSD's, so Infinity becomes INF and -Infinity becomes -INF.
   */
  private static String lexicalFromFloat(Long floatValue)
  {
    final String METHOD_NAME = "lexicalFromFloat";
    String lexical = (new Float(decodeDouble(floatValue))).toString();
    if(lexical.equals(INFINITY))
    {
      lexical = XSD_INF;
    }
    else if(lexical.equals(PLUS_INFINITY))
    {
      lexical = XSD_INF;

    }
    else if(lexical.equals(MINUS_INFINITY))
    {
      lexical = XSD_MINF;
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  floatValue+", "+lexical);    
    }
    return lexical;
  }
  
  /**
   * Same as lexicalFromFloat without the narrowing, so 0.1 prints as 0.1 and 1e10 prints in Java's
   * exponent style as 1.0E10.
   */
  private static String lexicalFromDouble(Long doubleValue)
  {
    final String METHOD_NAME = "lexicalFromDouble";
    String lexical = (new Double(decodeDouble(doubleValue))).toString();
    if(lexical.equals(INFINITY))
    {
      lexical = XSD_INF;
    }
    else if(lexical.equals(PLUS_INFINITY))
    {
      lexical = XSD_INF;

    }
    else if(lexical.equals(MINUS_INFINITY))
    {
      lexical = XSD_MINF;
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  doubleValue+", "+lexical);    
    }
    return lexical;
  }
  /**
   * BigInteger.toString gives minimal decimal text with no plus sign or leading zeros, which makes
   * it the canonical form fed to CRC64.generate.
   */
  private static String lexicalFromBigInteger(BigInteger bigIntValue)
  {
    final String METHOD_NAME = "lexicalFromBigInteger";
    String lexical = bigIntValue.toString();
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  bigIntValue+", "+lexical);    
    }
    return lexical;
  }
  /**
   * Appends ".0" when toString has no decimal point, so a stripped 3 reads "3.0".
   */
  private static String lexicalFromBigDecimal(BigDecimal bigDecValue)
  {
    final String METHOD_NAME = "lexicalFromBigDecimal";
    String lexical = bigDecValue.toString();
    if(!lexical.contains("."))
    {
      lexical += ".0";
    }
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  bigDecValue+", "+lexical);    
    }
    return lexical;
  }
  

  /**
   * Same text as lexicalFromBigDecimal but without exponent notation, so 1E+2 prints "100.0".
   */
  private static String plainLexicalFromBigDecimal(BigDecimal bigDecValue)
  {
    String lexical = bigDecValue.toPlainString();
    if(!lexical.contains("."))
    {
      lexical += ".0";
    }
    return lexical;
  }

  /**
   * Formats the instant in UTC as a date only. The time of day is dropped, so two encodings on the
   * same UTC day give the same lexical.
   */
  private static String lexicalFromDate(Long dateValue)
  {
    final String METHOD_NAME = "lexicalFromDate";
    GregorianCalendar gc = new GregorianCalendar(UTC_TIME_ZONE, Locale.ROOT);// <---ALWAYS UTC!
    gc.setTimeInMillis(dateValue);
    Date date = gc.getTime();
    SimpleDateFormat dateFormat = new SimpleDateFormat(ISO8601_UTC_DATE_FORMAT);
    dateFormat.setTimeZone(UTC_TIME_ZONE);// <---ALWAYS UTC!
    String lexical = dateFormat.format(date);
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  dateValue+", "+lexical);    
    }
    return lexical;
  }
  
  /**
   * Keeps only the UTC time of day to the second, so 3723000 ms prints as 01:02:03Z; the date part
   * and milliseconds are lost.
   */
  private static String lexicalFromTime(Long timeValue)
  {
    final String METHOD_NAME = "lexicalFromTime";
    GregorianCalendar gc = new GregorianCalendar(UTC_TIME_ZONE, Locale.ROOT);// <---ALWAYS UTC!
    gc.setTimeInMillis(timeValue);
    Date date = gc.getTime();
    SimpleDateFormat dateFormat = new SimpleDateFormat(ISO8601_UTC_TIME_FORMAT);
    dateFormat.setTimeZone(UTC_TIME_ZONE);// <---ALWAYS UTC!
    String lexical = dateFormat.format(date);
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  timeValue+", "+lexical);    
    }
    return lexical;
  }

  /**
   * Full UTC timestamp to the second. Milliseconds are dropped, so 3723500 and 3723000 give the
   * same text.
   */
  private static String lexicalFromDatetime(Long dateTimeValue)
  {
    final String METHOD_NAME = "lexicalFromDatetime";
    GregorianCalendar gc = new GregorianCalendar(UTC_TIME_ZONE, Locale.ROOT);// <---ALWAYS UTC!
    gc.setTimeInMillis(dateTimeValue);
    Date date = gc.getTime();
    SimpleDateFormat dateFormat = new SimpleDateFormat(ISO8601_UTC_DATETIME_FORMAT);
    dateFormat.setTimeZone(UTC_TIME_ZONE);// <---ALWAYS UTC!
    String lexical = dateFormat.format(date);
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  dateTimeValue+", "+lexical);    
    }
    return lexical;
  }
  
  public boolean isBlank()
  {
    // instanceof is already false for null, so only a cached BlankNode counts.
    if(_value!=null && _value instanceof BlankNode)
      return true;
    return false;
  }

  public LiteralType getType()
  {
    return _type;
  }

  public boolean isNull()
  {
    // An instance holding only an encoding still counts as null here, even though getLexicalForm
    // can rebuild text from it.
    if(_value==null && _lexical==null)
      return true;
    return false;
  }

  /**
   * Get the lexical form
   * @return lexical form
   * @throws UnMappableTypeException
   */
  public final String getLexicalForm() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getLexicalForm";
    
    // Boolean, integer and decimal lexicals are rebuilt from the typed getter on every call,
    // replacing any stored text with a canonical form. For example, "1" becomes "true" and "007"
    // becomes "7". Those getters throw when the text cannot be parsed.
    if(_type==LiteralType.XSD_BOOLEAN)
    {
    	_lexical = getBoolean().toString();
    }
    else
    if(_type==LiteralType.XSD_INTEGER)
    {
   		_lexical = lexicalFromBigInteger(getBigInteger());
    }
    else
    if(_type==LiteralType.XSD_DECIMAL)
    {
   		// The decimal form is plain, so "300", stripped to 3E+2, reads "300.0" rather than in
   		// exponent notation.
   		_lexical = plainLexicalFromBigDecimal(getBigDecimal());
    }
    
    // Other types keep an existing lexical. A missing one is derived from the Java value first,
    // then from the encoding, and RDF_EXT_NULL_FAIL is thrown only when all three forms are
    // absent.
    if(_lexical==null)
    {
      if ( _value != null )
      { 
     	  if(_type==LiteralType.XSD_STRING)
        {
          _lexical = lexicalFromString((String)_value);
        }
        else
        if(_type==LiteralType.XSD_INTEGER)
        {
          _lexical = lexicalFromBigInteger((BigInteger)_value);
        }
        else if(_type==LiteralType.XSD_DECIMAL)
        {
          _lexical = lexicalFromBigDecimal((BigDecimal)_value);
        }
        else
        {
            // Any other cached object uses its own toString, so a Date prints in Date.toString
            // style and a URI as its string form.
            _lexical = _value.toString();
          }
      }
      else if(_encoded!=null)
      {
        _lexical = toLexical();
      }
      else
      {
        UnMappableTypeException umte = new UnMappableTypeException("RDF_EXT_NULL_FAIL", new Object[]{});
        logger.throwing(CLASS_NAME, METHOD_NAME, umte);
        throw umte;
      }
    }
    
    if ( logger.isLoggable(Level.FINEST) )
    {
      logger.logp(Level.FINEST,
                  CLASS_NAME,
                  METHOD_NAME,
                  _lexical);  
    }
    return _lexical;
  }

  /**
   * Get the lexical form bytes
   * @return lexical form bytes
   * @throws UnMappableTypeException
   */
  public final byte[] getLexicalBytes() throws UnMappableTypeException
  {
    final String METHOD_NAME = "getLexicalBytes";

    byte[] bytes = (byte[])null;
    try
    {
      // UTF-8 is a charset every Java platform must support, so the catch below is not expected to
      // run.
      bytes = getLexicalForm().getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      AthnMsgs.captureException(logger, CLASS_NAME, "getLexicalBytes", 1788, e);
      UnMappableTypeException umte = new UnMappableTypeException("RDF_EXT_NULL_FAIL", null, (Exception)e);
      logger.throwing(CLASS_NAME, METHOD_NAME, umte);
      throw umte;
    }
      
    return bytes;
  }

  /**
   * Get the language tag for a locale
   * @return language tag
   */
  public final String getLanguageTag() {
    String localeString;
    if (_uLocale == null) {
      localeString = null;
    } else {
      // getBaseName gives the locale without keywords, using underscores as separators; swapping
      // them for hyphens turns en_US into the tag en-US.
      localeString = _uLocale.getBaseName();
      localeString = localeString.replace('_', '-');
    }
    return localeString;
  }

  /**
   * Get the language of a locale
   * @return language
   */
  public final String getLanguage() {
    if (_uLocale == null) {
      return null;
    }
    return _uLocale.getLanguage();
  }

  /**
   * Get the country of a locale
   * @return country
   */
  public final String getCountry() {
    if (_uLocale == null) {
      return null;
    }
    // ULocale reports a missing country or variant as an empty string. This getter and getVariant
    // turn that into null, whereas getLanguage returns it unchanged.
    String country = _uLocale.getCountry();
    if (country.equals("")) {
      return null;
    }
    return country;
  }

  /**
   * Get the variant of a locale
   * @return varient
   */
  public final String getVariant() {
    if (_uLocale == null) {
      return null;
    }
    String variant = _uLocale.getVariant();
    if (variant.equals("")) {
      return null;
    }
    return variant;
  }

  /**
   * Compare two objects for equality
   * @param first first object
   * @param second second object
   * @return true iff the two objects are equals
   */
  private static boolean equal(Object first, Object second)
  {
    return (first == null ? (second == null) : (first.equals(second)));
  }

  /**
   * Compares a typed literal to a specified object for equality.
   * @param otherObject the object to compare to.
   * @return true if this object is the same as the given object.
   */
  @Override
  public final boolean equals(Object otherObject) {
    final String METHOD_NAME = "equals";

    if (otherObject == null) {
      return false;
    }
    if (otherObject instanceof TypedLexicalValue) {
      TypedLexicalValue otherTLV = (TypedLexicalValue) otherObject;
      try {
        // Types are compared first, so an int 5 and a long 5, which share the encoding 5, stay
        // unequal.
        if (_type != otherTLV._type)
        {
          return false;
        }
        // getEncoded may parse and cache on either instance. A parse failure, whether an
        // UnMappableTypeException or a NumberFormatException from the lexical parsers, makes the
        // instances unequal instead of propagating.
        Long otherEncoded = otherTLV.getEncoded();
        Long thisEncoded = this.getEncoded();
        if (! thisEncoded.equals(otherEncoded))
        {
          return false;
        }
        // Locales must match as well. The encoding already folds in the tag for lexicals, and this
        // check also covers instances whose encoding was supplied directly.
        return equal(_uLocale, otherTLV._uLocale);
      } catch (UnMappableTypeException umte) {
        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1444, umte);
        return false;
      } catch (NumberFormatException nfe) {
        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1444, nfe);
        return false;
      }
    }
    return false;
  }

  /**
   * Generates a hash code for a typed literal.
   * @return hashcode of the typed literal
   */
  @Override
  public final int hashCode() {
    final String METHOD_NAME = "hashCode";
    try {
      // Uses the low 32 bits of the encoding, so equal instances, which share type and encoding,
      // get equal hash codes. An encoding failure gives 0.
      if (_encoded == null) {
        _encoded = getEncoded();
      }
    } catch (UnMappableTypeException umte) {
      AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1456, umte);
      return 0;
    } catch (NumberFormatException nfe) {
      AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1456, nfe);
      return 0;
    }
    return _encoded.intValue();
  }

  /**
   * Returns this instance rather than a copy.
   * @return this typed literal.
   */
  @Override
  public final Object clone()
  {
    return this;
  }

  /**
   * Get the long string for an object - used for logging
   * @return long string
   */
  private String toLongString()
  {
    // Renders the lexical in double quotes, then ^^ and the type's uri in angle brackets, then
    // @tag when a locale exists, for example "5"^^<uri>@en. If the lexical cannot be derived, a
    // diagnostic listing all three forms and the type is built instead.
    StringBuffer buf = new StringBuffer();
    try
    {
      buf.append("\"").append(getLexicalForm()).append("\"");
      // A null type is appended as null instead of dereferencing its uri.
      buf.append("^^").append("<").append(_type!=null?_type.uri:_type).append(">");
      if ( _uLocale!=null )
      {
        buf.append("@").append(getLanguageTag());
      }
    }
    catch(UnMappableTypeException umte)
    {
      buf.append("TypedLexicalValue[INVALID : encoded : ").append(_encoded).append(", java value : ").append(_value).append(", cannonical : ").append(_lexical).append(" [ ").append(_type).append(" ]");
      if ( _uLocale!=null )
      {
        buf.append("( ").append(getLanguageTag()).append(" )");
      }
    }
    return buf.toString();
  }

  /**
   * Format the object as a string - used for logging
   * @return string form
   */
  @Override
  public String toString()
  {
    // Because this goes through getLexicalForm, printing an instance can fill or rewrite the
    // cached lexical. For example, a boolean stored as "1" reads "true" afterwards.
    return toLongString();
  }
}

package com.lanrenor.core.vfc.call.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.call.VTransfer;
import org.jdom.Element;

/**
 * This is the VTransfer for the VXML 2.0 browser. It inherits from VTransfer and adds some
 * functionality.
 */
abstract public class VTransferV2 extends VTransfer
{
  /**
   * Values other than the four constants are not rejected here; setDestAttribute writes them with
   * the "tel:" prefix, the same as TEL.
   */
  protected int destinationType = TEL;

  //--------------- CONSTRUCTORS (some public, some not) ---------------
  public VTransferV2() { }
  
  protected VTransferV2(VPreference preference, String name, String number) throws VException
  { 
    super(preference, name, number);
  }
  
  protected VTransferV2(VPreference preference, String name, long number) throws VException
  { 
    super(preference, name, number);
  }
  
  protected VTransferV2(VPreference preference, String name, String number, int connectTimeout, int transferDuration) throws VException
  { 
    super(preference, name, number, connectTimeout, transferDuration);
  }
  
  protected VTransferV2(VPreference preference, String name, long number, int connectTimeout, int transferDuration) throws VException
  { 
    super(preference, name, number, connectTimeout, transferDuration);
  }
  
  /**
   * Only the constructors taking a type change destinationType; all others keep TEL.
   */
  protected VTransferV2(VPreference preference, String name, String number, int type) throws VException
  { 
    super(preference, name, number);
    this.destinationType = type;
  }
  
  protected VTransferV2(VPreference preference, String name, long number, int type) throws VException
  { 
    super(preference, name, number);
    this.destinationType = type;
  }
  
  protected VTransferV2(VPreference preference, String name, String number, int type, int connectTimeout, int transferDuration) throws VException
  { 
    super(preference, name, number, connectTimeout, transferDuration);
    this.destinationType = type;
  }
  
  protected VTransferV2(VPreference preference, String name, long number, int type, int connectTimeout, int transferDuration) throws VException
  { 
    super(preference, name, number, connectTimeout, transferDuration);
    this.destinationType = type;
  }

  //--------------- FACTORY METHODS ---------------

  public static VTransfer getNew(VPreference theVPrefs, String name, String number, int TransferType) throws VException
  { 
    // Creation is delegated to the plugin for the browser type, so the concrete class depends on
    // the plugin. A VTransferV1 plugin throws a VException from every one of these overloads.
    return getPluginVTransfer(theVPrefs.getBrowserType()).create(theVPrefs, name, number, TransferType); 
  }
  
  public static VTransfer getNew(VPreference theVPrefs, String name, long number, int TransferType) throws VException
  { 
    return getPluginVTransfer(theVPrefs.getBrowserType()).create(theVPrefs, name, number, TransferType); 
  }
  
  public static VTransfer getNew(VPreference theVPrefs, String name, String number, int TransferType,
                              int connectTimeout, int transferDuration) throws VException
  {
    return getPluginVTransfer(theVPrefs.getBrowserType()).create(theVPrefs, name, number, TransferType, connectTimeout, transferDuration); 
  }

  public static VTransfer getNew(VPreference theVPrefs, String name, long number, int TransferType,
                              int connectTimeout, int transferDuration) throws VException
  {
    return getPluginVTransfer(theVPrefs.getBrowserType()).create(theVPrefs, name, number, TransferType, connectTimeout, transferDuration); 
  }

  
  //--------------- OTHER METHODS ---------------

  /** 
   * Sets the "dest" attribute for the VXML.
   * VXML has a destination attribute ("dest"), which holds a phone number and a possible extension,
   * prefixed with "tel:", "sip:", "fax:" or "modem:" depending on the destination type.
   * 
   * @param transfer an Element representing the transfer tag in the VXML
   */  
  protected void setDestAttribute(Element transfer) 
  {
    String dest = "";
    // For example, SIP with number 1234 and extension 55 gives "sip:1234x55".
    switch( this.destinationType )
    {
      case SIP:
        dest = "sip:" + this.phoneNumber;
        break;
      case FAX:
        dest = "fax:" + this.phoneNumber;
        break;
      case MODEM:
        dest = "modem:" + this.phoneNumber;
        break;
      case TEL:
      default:
        dest = "tel:" + this.phoneNumber;
    }
    
    if (phoneExtension != null)
      dest += "x" + phoneExtension;
    
    transfer.setAttribute("dest", dest);
  }
  
  
  /**
   * Method which adds the final VXML String created by this VXML object to an Element.
   * This array can then later be drawn into a Document, and cast to a String.
   * VXML 2.0 requires that the "bridge" attribute be set, so that's why it's passed here as well.
   * 
   * @param vxml the Element this String is to be merged into
   * @throws VException if the element passed to the method is null
   */
  public void addVXML(Element vxml) throws VException
  {
    if (vxml == null)
      throw (new VException("The element passed to the addVXML method is null!"));

    Element transfer = createElement("transfer");

    // The bridge attribute is always written, as either "true" or "false".
    if (bridge)
      transfer.setAttribute("bridge", "true");
    else
      transfer.setAttribute("bridge", "false");
      
    if (transferAudio != null)
      transfer.setAttribute("transferaudio", transferAudio);
    if (aaiInfo != null)
      transfer.setAttribute("aai", aaiInfo);
    // aai takes precedence, so aaiexpr is written only when aaiInfo is null and the two never
    // appear together.
    if ((aaiInfo == null) && (aaiExpr != null))
      transfer.setAttribute("aaiexpr", aaiExpr);
    // The connect timeout is always written.
    transfer.setAttribute("connecttimeout", connectTimeout + "s");
    // A transferDuration of -1 means no maximum time, so maxtime is left out.
    if(transferDuration != -1)
      setMaxTimeAttribute(transfer);
    // When destExpr is set it replaces dest, and the stored number is not written.
    if (destExpr == null)
      setDestAttribute(transfer);
    else
      transfer.setAttribute("destexpr", destExpr);
    // All attributes are set before assembleAll adds the children, and the element is attached to
    // vxml last.
    setProprietaryAttributes(transfer);
    assembleAll(transfer);
    vxml.addContent(transfer);
  }
  
  //--------------- DESTINATION TYPES ---------------------
  public static final int TEL = 1;
  public static final int SIP = 2;
  public static final int FAX = 3;
  public static final int MODEM = 4;
  

}

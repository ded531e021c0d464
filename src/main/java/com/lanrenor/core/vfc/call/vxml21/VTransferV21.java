package com.lanrenor.core.vfc.call.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.call.vxml2.VTransferV2;
import org.jdom.Element;

/**
 * This is the VTransfer for the VXML 2.1 browser. It inherits from VTransferV2 and adds some
 * functionality.
 */
abstract public class VTransferV21 extends VTransferV2
{
    /**
     * -1 means no transfer type has been set, and setupTransfer then falls back to the bridge
     * attribute. BRIDGE is 0, so any value above -1 counts as set.
     */
    protected int transferType = -1;
    

    //--------------- CONSTRUCTORS (some public, some not) ---------------
  public VTransferV21() { }
  
  protected VTransferV21(VPreference preference, String name, String number) throws VException
  { 
    super(preference, name, number);
  }
  
  protected VTransferV21(VPreference preference, String name, long number) throws VException
  { 
    super(preference, name, number);
  }
  
  protected VTransferV21(VPreference preference, String name, String number, int connectTimeout, int transferDuration) throws VException
  { 
    super(preference, name, number, connectTimeout, transferDuration);
  }
  
  protected VTransferV21(VPreference preference, String name, long number, int connectTimeout, int transferDuration) throws VException
  { 
    super(preference, name, number, connectTimeout, transferDuration);
  }
  
  protected VTransferV21(VPreference preference, String name, String number, int type) throws VException
  { 
    super(preference, name, number);
    this.destinationType = type;
  }
  
  protected VTransferV21(VPreference preference, String name, long number, int type) throws VException
  { 
    super(preference, name, number);
    this.destinationType = type;
  }
  
  protected VTransferV21(VPreference preference, String name, String number, int type, int connectTimeout, int transferDuration) throws VException
  { 
    super(preference, name, number, connectTimeout, transferDuration);
    this.destinationType = type;
  }
  
  protected VTransferV21(VPreference preference, String name, long number, int type, int connectTimeout, int transferDuration) throws VException
  { 
    super(preference, name, number, connectTimeout, transferDuration);
    this.destinationType = type;
  }

    /**
     * sets the type of transfer desired. Currently support bridge, blind, and consultation.
     */
    public void setTransferType( int transfType ) throws VException
    {
        // Only BRIDGE, BLIND and CONSULTATION are accepted; this setter offers no way back to -1.
        if( transfType == VTransferV21.BRIDGE ||
            transfType == VTransferV21.BLIND ||
            transfType == VTransferV21.CONSULTATION )
        {
            this.transferType = transfType;
        }
        else
        {
            throw new VException( "Incorrect type. Transfer type may only be bridge, blind or consultation." );
        }
        
    }
    
    public int getTransferType()
    {
        return this.transferType;
    }
    

  /**
   * Method which adds the final VXML String created by this VXML object to an Element.
   * This array can then later be drawn into a Document, and cast to a String.
   * 
   * @param vxml the Element this String is to be merged into
   * @throws VException if the element passed to the method is null
   */
  public void addVXML(Element vxml) throws VException
  {
    if (vxml == null)
      throw (new VException("The element passed to the addVXML method is null!"));

    Element transfer = createElement("transfer");
    // All attributes and children are added before the element is attached to vxml.
    setupTransfer( transfer );
    vxml.addContent(transfer);
  }
  
  /** 
   * Sets the "type" attribute of the transfer, along with the timeout attributes
   * that apply to that transfer type.
   * @param transfer an Element representing the transfer tag in the VXML
   */  
  protected void setTransferTypeAttributes( Element transfer ) 
  {
    String transfType = "";
    // Values other than the three constants are written as "bridge", but only BRIDGE itself
    // receives the timeout attributes below.
    switch( this.transferType )
    {
      case VTransferV21.BRIDGE:
        transfType = "bridge";
        break;
      case VTransferV21.BLIND:
        transfType = "blind";
        break;
      case VTransferV21.CONSULTATION:
        transfType = "consultation";
        break;
      default:
        transfType = "bridge";
    }
    
    transfer.setAttribute("type", transfType);
    
    // Bridge writes connecttimeout and maxtime, consultation writes connecttimeout only, and blind
    // writes neither.
    if( this.transferType == VTransferV21.BRIDGE
        || this.transferType == VTransferV21.CONSULTATION )
    {
        setConnectTimeOutAttribute( transfer );
    }
    
    if( this.transferType == VTransferV21.BRIDGE )
    {
        setMaxTimeAttribute( transfer );
    }
  }
  
  protected void setConnectTimeOutAttribute( Element transfer )
  {
    // -1 means unset and is skipped; 0 is written as "0s", and 20 as "20s".
    if( this.connectTimeout > -1 )
    {
        transfer.setAttribute( "connecttimeout", this.connectTimeout + "s" );
    }
  }
  
  protected void setMaxTimeAttribute( Element transfer )
  {
      // -1 means no maximum time; for example, 30 is written as maxtime "30s".
      if( this.transferDuration > -1 )
      {
          transfer.setAttribute( "maxtime", this.transferDuration + "s" );
      }
  }
  
  
  protected void setupTransfer( Element transfer ) throws VException
  {
    if ( this.transferType > -1 )
    {
        this.setTransferTypeAttributes( transfer );
    }
    else
    {
        // Without a transfer type the bridge attribute is used, and timeouts are written only for
        // a bridged transfer.
        if( bridge )
        {
          transfer.setAttribute("bridge", "true");
          this.setConnectTimeOutAttribute( transfer );
          this.setMaxTimeAttribute( transfer );
        }
        else
          transfer.setAttribute("bridge", "false");
    }
      
    if (transferAudio != null)
      transfer.setAttribute("transferaudio", transferAudio);
    if (aaiInfo != null)
      transfer.setAttribute("aai", aaiInfo);
    // As in VTransferV2, aai takes precedence over aaiexpr.
    if ((aaiInfo == null) && (aaiExpr != null))
      transfer.setAttribute("aaiexpr", aaiExpr);
    if (destExpr == null)
      setDestAttribute(transfer);
    else
      transfer.setAttribute("destexpr", destExpr);
    setProprietaryAttributes(transfer);
    assembleAll(transfer);
  }
  
  //--------------- TRANSFER TYPES ---------------------
  public static final int BRIDGE = 0;
  public static final int BLIND = 1;
  public static final int CONSULTATION = 2;

}

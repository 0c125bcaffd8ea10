package com.zalvomex.android.dtd.util.dvs;

import android.webkit.URLUtil;

import com.zalvomex.android.dtd.download.AndroidDTDErrorCodes;
import com.zalvomex.android.dtd.download.DTDException;
import com.zalvomex.android.dtd.entity.AudioAsset;
import com.zalvomex.android.dtd.entity.SubtextAsset;
import com.zalvomex.android.dtd.entity.Title;
import com.zalvomex.android.dtd.entity.VideoAsset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to write a SMIL XML file.
 * It creates a SMIL XML document object and writes it to disk.
 */
public class SmilWriter
{
    private final static String SMIL_FILE_SUFFIX = ".smil";
    
    private final static String FILE_URL_PREFIX = "file://";
    
    /**
     * Added to the title name to name the license file, so a title called movie refers to
     * movie.icp.
     */
    private final static String ICP_FILE_SUFFIX = ".icp";
    
    private final static String SMIL_ELEMENT = "smil";
    
    private final static String HEAD_ELEMENT = "head";
    
    private final static String PARAM_GROUP_ELEMENT = "paramGroup";
    
    /**
     * Set with plain setAttribute rather than a namespace-aware call, so it is stored as an
     * ordinary attribute whose name contains a colon.
     */
    private final static String XML_ID_ATTRIBUTE = "xml:id";
    
    private final static String XML_ID_ATTRIBUTE_VALUE =
            "cache-data";
    
    private final static String PARAM_ELEMENT = "param";
    
    private final static String CONTENT_ID_NAME_ATTRIBUTE = "name";
    
    private final static String CONTENT_ID_NAME_ATTRIBUTE_VALUE =
            "content-id";
    
    private final static String CONTENT_ID_VALUE_ATTRIBUTE = "value";
    
    private final static String CONTENT_ID_VALUETYPE_ATTRIBUTE =
            "valuetype";
    
    private final static String CONTENT_ID_VALUETYPE_ATTRIBUTE_VALUE =
            "data";
    
    private final static String ICP_FILE_NAME_ATTRIBUTE = "name";
    
    private final static String ICP_FILE_NAME_ATTRIBUTE_VALUE =
            "license";
    
    private final static String ICP_FILE_VALUE_ATTRIBUTE = "value";
    
    private final static String ICP_FILE_VALUETYPE_ATTRIBUTE =
            "valuetype";
    
    private final static String ICP_FILE_VALUETYPE_ATTRIBUTE_VALUE =
            "ref";
    
    private final static String BODY_ELEMENT = "body";
    
    private final static String PAR_ELEMENT = "par";
    
    private final static String EXCL_ELEMENT = "excl";
    
    private final static String SWITCH_ELEMENT = "switch";
    
    private final static String VIDEO_ELEMENT = "video";
    
    private final static String ASSET_SRC_ATTRIBUTE = "src";
    
    private final static String ASSET_SYSTEM_BITRATE_ATTRIBUTE =
            "systemBitrate";
    
    private final static String ASSET_WIDTH_ATTRIBUTE = "width";
    
    private final static String ASSET_HEIGHT_ATTRIBUTE = "height";
    
    private final static String AUDIO_ELEMENT = "audio";
    
    /**
     * Used on both audio and textstream elements to carry the asset's language string unchanged.
     */
    private final static String XML_LANG_ATTRIBUTE = "xml:lang";
    
    private final static String SUBTITLE_ELEMENT = "textstream";
    
    /**
     * Set only on textstream elements.
     */
    private final static String RESERVED_BANDWIDTH_ATTRIBUTE = 
            "reservedBandwidth";
    
    private final static String ASSET_SYSTEM_PROFILE_ATTRIBUTE =
            "systemProfile";
    
    /**
     * Set only on the trick-play video element, which is how it is told apart from the main video
     * within the same excl.
     */
    private final static String ASSET_SYSTEM_PROFILE_ATTRIBUTE_VALUE_TPT =
            "DivXPlusTrickTrack";
    
    /**
     * Creates a SMIL XML Document for the title passed into it and
     * saves the document to disk.
     * 
     * @param file
     *        A <c>File</c> giving the SMIL file to write. The asset and
     *        license paths are resolved against its parent directory.
     *
     * @param title
     *        A <c>Title</c> containing all the meta data related to
     *        the title.
     *
     * @throws DTDException
     *         Thrown if:
     *         <ul>
     *         <li>The title passed in is null.</li>
     *         <li>The file passed in is null.</li>
     *         <li>The title name is an empty string.</li>
     *         <li>There was an error creating the DocumentBuilder.</li>
     *         <li>There was an error creating the SMIL file.</li>
     *         <li>There was an error creating the Transformer.</li>
     *         <li>There was an error writing the SMIL XML Document to
     *             disk.</li>
     *         </ul>
     */
    public void writeSMIL(File file, Title title) throws DTDException
    {
        // Title is checked before file, so when both are null the null-title error code is the one
        // reported.
        if (title == null)
        {
            throw new DTDException(AndroidDTDErrorCodes.NULL_TITLE_EXCEPTION,
                                   "Null title passed into SMILWriter");
        }
        
        if (file == null)
        {
            // A null file is reported with the folder error code, since the file's parent
            // directory is what every path is built from.
            throw new DTDException(AndroidDTDErrorCodes.NULL_FOLDER_EXCEPTION,
                                   "Null file passed into SMILWriter");
        }
        
        String titleName = title.getName();
        // The name is rejected when empty because it becomes the license file name; an empty name
        // would produce a bare .icp reference.
        if (titleName.isEmpty())
        {
            throw new DTDException(
                    AndroidDTDErrorCodes.NO_NAME_TITLE_EXCEPTION,
                    "Title with no name passed into SMILWriter");
        }
        
        // Any of these four may be null, and each null only skips its own section of the body; the
        // switch for the main video is still written empty.
        VideoAsset videoAsset = title.getVideoAsset();
        VideoAsset trickPlayAsset = title.getTrickPlayAsset();
        List< AudioAsset > audioAssets = title.getAudioAssets();
        List< SubtextAsset > subtitleAssets = title.getSubtextAsset();
        
        // Create a DOM builder for the XML doc
        DocumentBuilderFactory documentBuilderFactory =
                DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder;
        try
        {
            // The factory keeps its default settings, and only the DOM-building part of the
            // builder is used here; no XML is parsed.
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException ex)
        {
            throw new DTDException(
                    AndroidDTDErrorCodes.DOCUMENT_BUILDER_EXCEPTION, ex,
                    "Could not create DocumentBuilder in SMILWriter");
        }
        
        // Build a XML SMIL document obj. This consists of 4 sections:
        // <smil>
        //   <head>
        //      <paramGroup>
        //        <param name="content-id" value="123456789" valuetype="data"/>
        //        <param name="license" value="123456789.icp" valuetype="ref"/>
        //      </paramGroup>
        //   </head>
        //   <body>
        //      <par>
        //          <excl>
        //              <switch>
        //                  <video..../>
        //              </switch>
        //          </excl>
        //          <excl>
        //              <audio...../>
        //          </excl>
        //          etc
        //      </par>
        //   </body>
        // </smil>
        
        Document smilDOMDoc = documentBuilder.newDocument();
        // Elements are created detached and placed with appendChild, so the order of the append
        // calls sets the order in the written file.
        Element smilElement = smilDOMDoc.createElement(SMIL_ELEMENT);
        Element headElement = smilDOMDoc.createElement(HEAD_ELEMENT);
        
        // HEAD
        Element paramGroupElement = smilDOMDoc.createElement(PARAM_GROUP_ELEMENT);
        paramGroupElement.setAttribute(XML_ID_ATTRIBUTE, XML_ID_ATTRIBUTE_VALUE);
        
        Element contentIDParamElement = smilDOMDoc.createElement(PARAM_ELEMENT);
        contentIDParamElement.setAttribute(
                CONTENT_ID_NAME_ATTRIBUTE,
                CONTENT_ID_NAME_ATTRIBUTE_VALUE);
        // The content id is written as a decimal long, for example 123456789 becomes
        // value="123456789".
        contentIDParamElement.setAttribute(
                CONTENT_ID_VALUE_ATTRIBUTE,
                Long.toString(title.getContentID()));
        contentIDParamElement.setAttribute(CONTENT_ID_VALUETYPE_ATTRIBUTE,
                                           CONTENT_ID_VALUETYPE_ATTRIBUTE_VALUE);
        
        Element licenseInfoParamElement = smilDOMDoc.createElement(PARAM_ELEMENT);
        licenseInfoParamElement.setAttribute(ICP_FILE_NAME_ATTRIBUTE,
                                             ICP_FILE_NAME_ATTRIBUTE_VALUE);
        
        // Construct the file string for the ICP file they will be in the
        // same dir as the SMIL file.
        File folder = file.getParentFile();
        String fileString = FILE_URL_PREFIX;
        fileString += folder.toString();
        fileString += File.separator;
        fileString += titleName;
        fileString += ICP_FILE_SUFFIX;
        
        licenseInfoParamElement.setAttribute(ICP_FILE_VALUE_ATTRIBUTE,
                                             fileString);
        licenseInfoParamElement.setAttribute(ICP_FILE_VALUETYPE_ATTRIBUTE,
                                             ICP_FILE_VALUETYPE_ATTRIBUTE_VALUE);
        
        // Add the elements to the head section
        paramGroupElement.appendChild(contentIDParamElement);
        paramGroupElement.appendChild(licenseInfoParamElement);
        headElement.appendChild(paramGroupElement);
        smilElement.appendChild(headElement);
        // The head is attached to smil before body is, so head always comes first in the output.
        smilDOMDoc.appendChild(smilElement);
        
        // BODY
        Element bodyElement = smilDOMDoc.createElement(BODY_ELEMENT);
        smilElement.appendChild(bodyElement);
        
        Element parElement = smilDOMDoc.createElement(PAR_ELEMENT);
        bodyElement.appendChild(parElement);
        
        // Now add the video elements
        Element exclElement = smilDOMDoc.createElement(EXCL_ELEMENT);
        parElement.appendChild(exclElement);
        Element switchElement = smilDOMDoc.createElement(SWITCH_ELEMENT);
        exclElement.appendChild(switchElement);
        
        // Add the video asset element and its params elements
        List< HashMap< String, String > > elementParams;
        Element videoElement;
        // The video element is only created when a main video exists, leaving the switch empty
        // otherwise.
        if (videoAsset != null)
        {
            videoElement = smilDOMDoc.createElement(VIDEO_ELEMENT);
            switchElement.appendChild(videoElement);
            fileString = FILE_URL_PREFIX;
            fileString += folder.toString();
            fileString += File.separator;
            // The local file name comes from the download URL with no content-disposition or MIME
            // hint, so the downloaded file must be stored under that guessed name in the same
            // folder as the SMIL file.
            fileString += URLUtil.guessFileName(videoAsset.getDownloadUrl(),
            								    null,
            								    null);
            videoElement.setAttribute(ASSET_SRC_ATTRIBUTE, fileString);
            // Bitrate, width and height are all read without a null check for the main video, so
            // the asset must supply them; only the trick-play branch tolerates a missing bitrate.
            videoElement.setAttribute(
                    ASSET_SYSTEM_BITRATE_ATTRIBUTE,
                    videoAsset.getSystemBitrate().toString());
            videoElement.setAttribute(
                    ASSET_WIDTH_ATTRIBUTE,
                    videoAsset.getWidth().toString());
            videoElement.setAttribute(
                    ASSET_HEIGHT_ATTRIBUTE,
                    videoAsset.getHeight().toString());
            // Each map in this list becomes one param child whose attributes are the map's
            // entries; for example {name=x, value=y} gives a param with name="x" and value="y".
            elementParams = videoAsset.getParams();
            
            Iterator< HashMap< String, String > > elementParamsIterator =
                    elementParams.iterator();
            while (elementParamsIterator.hasNext())
            {
                Element paramsElement = smilDOMDoc.createElement(PARAM_ELEMENT);
                HashMap< String, String > paramList = elementParamsIterator.next();
                Iterator< Map.Entry< String, String > > paramListIterator =
                        paramList.entrySet().iterator();
                while (paramListIterator.hasNext())
                {
                    Map.Entry< String, String > paramMapping = paramListIterator.next();
                    // HashMap iteration order decides the order attributes are set, which XML
                    // treats as insignificant; each key and value must be a legal attribute name
                    // and value or the DOM call throws.
                    paramsElement.setAttribute(
                            paramMapping.getKey().toString(),
                            paramMapping.getValue().toString());
                }
                // Params are appended in list order, so two maps with the same key still yield two
                // separate param elements.
                videoElement.appendChild(paramsElement);
            }
        }
        
        // The trick-play switch is a sibling after the main switch inside the same excl, not a
        // child of it.
        if (trickPlayAsset != null)
        {
            Element trickPlaySwitchElement = smilDOMDoc.createElement(SWITCH_ELEMENT);
            exclElement.appendChild(trickPlaySwitchElement);
            
            Element trickPlayVideoElement = smilDOMDoc.createElement(VIDEO_ELEMENT);
            trickPlaySwitchElement.appendChild(trickPlayVideoElement);
            
            // Set the video element's params
            fileString = FILE_URL_PREFIX;
            fileString += folder.toString();
            fileString += File.separator;
            fileString += URLUtil.guessFileName(trickPlayAsset.getDownloadUrl(),
            								    null,
            								    null);
            trickPlayVideoElement.setAttribute(
                    ASSET_SRC_ATTRIBUTE, fileString);
            // Unlike the main video, the bitrate is optional here and the attribute is omitted
            // when it is absent.
            if (trickPlayAsset.getSystemBitrate() != null)
            {
                trickPlayVideoElement.setAttribute(
                        ASSET_SYSTEM_BITRATE_ATTRIBUTE,
                        trickPlayAsset.getSystemBitrate().toString());
            }
            trickPlayVideoElement.setAttribute(
                    ASSET_WIDTH_ATTRIBUTE,
                    trickPlayAsset.getWidth().toString());
            trickPlayVideoElement.setAttribute(
                    ASSET_HEIGHT_ATTRIBUTE,
                    trickPlayAsset.getHeight().toString());
            // Always set on this element, whatever the asset's own params contain, unless a param
            // map sets the same attribute on a child param instead.
            trickPlayVideoElement.setAttribute(
                    ASSET_SYSTEM_PROFILE_ATTRIBUTE,
                    ASSET_SYSTEM_PROFILE_ATTRIBUTE_VALUE_TPT);
            
            // Same one-map-per-param rule as the main video; a map with no entries produces an
            // empty param element.
            elementParams = trickPlayAsset.getParams();
            Iterator< HashMap< String, String > > elementParamsIterator =
                    elementParams.iterator();
            while (elementParamsIterator.hasNext())
            {
                Element paramsElement = smilDOMDoc.createElement(PARAM_ELEMENT);
                HashMap< String, String > paramList = elementParamsIterator.next();
                Iterator< Map.Entry< String, String > > paramListIterator =
                        paramList.entrySet().iterator();
                while (paramListIterator.hasNext())
                {
                    Map.Entry< String, String > paramMapping = paramListIterator.next();
                    paramsElement.setAttribute(
                            paramMapping.getKey().toString(),
                            paramMapping.getValue().toString());
                }
                trickPlayVideoElement.appendChild(paramsElement);
            }
        }
        
        // Now add the audio elements
        if (audioAssets != null)
        {
            Element audioExclElement = smilDOMDoc.createElement(EXCL_ELEMENT);
            parElement.appendChild(audioExclElement);
            
            Iterator< AudioAsset > audioAssetsIterator = audioAssets.iterator();
            while (audioAssetsIterator.hasNext())
            {
                AudioAsset audioAsset = audioAssetsIterator.next();
                
                Element audioElement = smilDOMDoc.createElement(AUDIO_ELEMENT);
                // Elements follow the list order of the assets, and attributes can be set after
                // appending because the DOM node is live.
                audioExclElement.appendChild(audioElement);
                
                // Set the audio element's params
                fileString = FILE_URL_PREFIX;
                fileString += folder.toString();
                fileString += File.separator;
                // Each audio src is built the same way as the video src, from the folder plus the
                // name guessed from the download URL.
                fileString += URLUtil.guessFileName(audioAsset.getDownloadUrl(),
                        							null,
                        							null);
                audioElement.setAttribute(ASSET_SRC_ATTRIBUTE, fileString);
                audioElement.setAttribute(XML_LANG_ATTRIBUTE,
                                          audioAsset.getLanguage());
                
                // Audio params follow the same rule as the video params: one param element per
                // map, one attribute per entry.
                elementParams = audioAsset.getParams();
                Iterator< HashMap< String, String > > elementParamsIterator =
                        elementParams.iterator();
                while (elementParamsIterator.hasNext())
                {
                    Element paramsElement = smilDOMDoc.createElement(PARAM_ELEMENT);
                    HashMap< String, String > paramList = elementParamsIterator.next();
                    Iterator< Map.Entry< String, String > > paramListIterator =
                            paramList.entrySet().iterator();
                    while (paramListIterator.hasNext())
                    {
                        Map.Entry< String, String > paramMapping =
                                paramListIterator.next();
                        paramsElement.setAttribute(
                                paramMapping.getKey().toString(),
                                paramMapping.getValue().toString());
                    }
                    audioElement.appendChild(paramsElement);
                }
            }
        }
        
        // Now add the subtitle elements
        if (subtitleAssets != null)
        {
            Element subtitleExclElement = smilDOMDoc.createElement(EXCL_ELEMENT);
            parElement.appendChild(subtitleExclElement);
            
            Iterator< SubtextAsset > subtitleAssetsIterator =
                    subtitleAssets.iterator();
            
            while (subtitleAssetsIterator.hasNext())
            {
                SubtextAsset subtitleAsset = subtitleAssetsIterator.next();
                Element subtitleElement =
                        smilDOMDoc.createElement(SUBTITLE_ELEMENT);
                
                subtitleExclElement.appendChild(subtitleElement);
                
                // Set the subtitle element's params
                fileString = FILE_URL_PREFIX;
                fileString += folder.toString();
                fileString += File.separator;
                // The subtitle file is expected beside the SMIL file under the name guessed from
                // its download URL.
                fileString += URLUtil.guessFileName(subtitleAsset.getDownloadUrl(),
                        							null,
                        							null);
                subtitleElement.setAttribute(ASSET_SRC_ATTRIBUTE, fileString);
                subtitleElement.setAttribute(XML_LANG_ATTRIBUTE,
                                             subtitleAsset.getLanguage());
                // The reserved bandwidth is passed straight through as a string, with no
                // conversion or range check.
                subtitleElement.setAttribute(RESERVED_BANDWIDTH_ATTRIBUTE,
                                             subtitleAsset.getReservedBandwidth());
                
                // Subtitle params use the same one-map-per-param construction as the video and
                // audio assets.
                elementParams = subtitleAsset.getParams();
                Iterator< HashMap< String, String >> elementParamsIterator =
                        elementParams.iterator();
                while (elementParamsIterator.hasNext())
                {
                    Element paramsElement =
                            smilDOMDoc.createElement(PARAM_ELEMENT);
                    HashMap< String, String > paramList =
                            elementParamsIterator.next();
                    Iterator< Map.Entry< String, String > > paramListIterator =
                            paramList.entrySet().iterator();
                    while (paramListIterator.hasNext())
                    {
                        Map.Entry< String, String > paramMapping =
                                paramListIterator.next();
                        paramsElement.setAttribute(
                                paramMapping.getKey().toString(),
                                paramMapping.getValue().toString());
                    }
                    subtitleElement.appendChild(paramsElement);
                }
            }
        }
        
        // Now the XML doc is built, create the transformer. Use this to
        // output the obj to a file.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try
        {
            transformer = transformerFactory.newTransformer();
        }
        catch (TransformerConfigurationException ex)
        {
            throw new DTDException(
                    AndroidDTDErrorCodes.TRANSFORMER_EXCEPTION,
                    ex, "Could not create Transformer in SMILWriter");
        }
        DOMSource smilFile = new DOMSource(smilDOMDoc);
        FileOutputStream smilOS;
        try
        {
            // Opening the stream creates or truncates the file, and it only happens after the
            // whole tree is built, so an error during building leaves any earlier file untouched.
            smilOS = new FileOutputStream(file);
        }
        catch (FileNotFoundException ex)
        {
            throw new DTDException(
                    AndroidDTDErrorCodes.SMIL_FILE_CREATE_FAILURE,
                    ex, "Could not create file in SMILWriter");
        }
        StreamResult smilFileResult = new StreamResult(smilOS);

        try
        {
            // The file was already truncated when the stream opened, so a failure here can leave
            // an incomplete file on disk; the finally block still closes the stream.
            transformer.transform(smilFile, smilFileResult);
        }
        catch (TransformerException ex)
        {
            throw new DTDException(
                    AndroidDTDErrorCodes.SMIL_FILE_WRITE_FAILURE,
                    ex, "Could not write file in SMILWriter");
        }
        finally
        {
            try
            {
                // Close errors are swallowed so they never hide a transform error or turn a
                // finished write into a thrown exception.
                smilOS.close();
            }
            catch (IOException ignored)
            {
                // Nothing more can be done if closing fails
            }
        }
    }
}

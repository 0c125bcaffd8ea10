package com.zalvomex.android.dtd.util.dvs;

import android.util.Log;

import com.zalvomex.android.dtd.download.AndroidDTDErrorCodes;
import com.zalvomex.android.dtd.download.DTDException;
import com.zalvomex.android.dtd.entity.AudioAsset;
import com.zalvomex.android.dtd.entity.SubtextAsset;
import com.zalvomex.android.dtd.entity.Title;
import com.zalvomex.android.dtd.entity.VideoAsset;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A utility class that parses SMIL files and creates an
 * assets based on them
 * 
 * TODO Check that a SMIL file is valid
 * TODO error handling and reporting
 *
 */
public class SmilParser {

    private final static String TAG = "com.zalvomex.android.dtd.util.dvs.SmilParser";

    private static final String AUDIO_XML_ELEMENT = "audio";
    private static final String SUBTEXT_XML_ELEMENT = "textstream";
    private static final String VIDEO_XML_ELEMENT = "video";
    private static final String PARAM_GROUP_ELEMENT = "paramGroup";
    private static final String PARAM_XML_ATTIBUTE = "param";
    private static final String CONTENT_ID_NAME_ATTRIBUTE_VALUE = "content-id";
    private static final String CONTENT_ID_VALUE_ATTRIBUTE = "value";

    public SmilParser() {
        super();
    }

    /**
     * Takes a smil file and creates an asset from the smil file metadata
     *
     * @param smil - A File object pointing to a accessible and valid SMIL file
     * @param gUID - The GUID of the parent Title
     * @param contentID
     * @param icpHeaderInfo
     * @return A valid title which contains DvcAssets
     * @throws DTDException
     */
    public Title createTitle(File smil, String gUID, long contentID, byte[] icpHeaderInfo) throws DTDException {
        try {
            // TODO check and handle the ecxeption
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(smil);
            doc.getDocumentElement().normalize();

            return createTitle(doc, gUID, contentID, icpHeaderInfo);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser Configuration Error while parsing the smil file");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "The parser is not configured correctly");
        } catch (SAXException e) {
            Log.e(TAG, "Sax Parse Error while parsing the smil file");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "The sax parser is not configured correctly");
        } catch (IOException e) {
            Log.e(TAG, "Error while parsing the smil file, check the file's location is valid.");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "IO Ecxeption throw, check file location.");
        }

    }

    /**
     * Takes a line from smil file and creates an asset from the smil metadata
     *
     * @param smil - A String object containing a SMIL line with metadata
     * @param gUID - The GUID of the parent Title
     * @param contentID
     * @param icpHeaderInfo
     * @return A valid title which contains DvcAssets
     * @throws DTDException
     */
    public Title createTitle(String smil, String gUID, long contentID, byte[] icpHeaderInfo)
            throws DTDException {
        try {
            // TODO check and handle the ecxeption
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(smil)));
            doc.getDocumentElement().normalize();

            return createTitle(doc, gUID, contentID, icpHeaderInfo);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser Configuration Error while parsing the smil file");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "The parser is not configured correctly");
        } catch (SAXException e) {
            Log.e(TAG, "Sax Parse Error while parsing the smil file");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "The sax parser is not configured correctly");
        } catch (IOException e) {
            Log.e(TAG, "Error while parsing the smil file, check the file's location is valid.");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "IO Ecxeption throw, check file location.");
        }

    }

    /**
     * Function which contain logic for parsing a smil document and creating a title
     *
     * @param doc - A org.w3c.dom.Document referencing a SMIL doc.
     * @param gUID - The GUID of the parent Title
     * @param contentID - The content ID of the parent Title
     * @param icpHeaderInfo
     * @return A valid title which contains DvcAssets
     * @throws DTDException
     */
    private static Title createTitle(Document doc, String gUID, long contentID,
                                     byte[] icpHeaderInfo) throws DTDException {
        Title title = new Title(gUID, contentID, icpHeaderInfo);
        try {
            title.setVideoAsset(getVideoAsset(doc));
            title.setTrickPlayAsset(getTrickPlayAsset(doc));
            title.setAudioAssets(getAudioAsset(doc));
            title.setSubtextAsset(getSubTextAsset(doc));
            return title;
        } catch (DTDException e) {
            throw e; // Nothing else to do here as the smil file is not being
            // process correctly
        }
    }

    /**
     * Function used to get the VideoAsset object
     *
     * @param doc - A org.w3c.dom.Document object referencing the SMIL doc.
     * @return A video asset
     * @throws DTDException
     *             - thrown when the smil document has no video assets in it
     */
    private static VideoAsset getVideoAsset(Document doc) throws DTDException {
        VideoAsset videoAssetObj = null;
        try {
            NodeList nodes = doc.getElementsByTagName(VIDEO_XML_ELEMENT);
            // TODO Check that only one video asset per SMIL file
            if (nodes.getLength() < 1) {
                Log.e(TAG, "Error while parsing the smil file, it has no video assets");
                throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                        "The SMIL file has no video assets");
            }

            // get the video with the highest bitrate
            // and the one other than the title with trickplay
            Node node = findTheVideoAssetWithTheHighestSystemBitrate(nodes);
            // TODO Assumer there is only a single parameter in the VideoAssets
            if (node != null) {
                Element element = (Element)node;
                URL url = new URL(element.getAttribute("src"));
                videoAssetObj = new VideoAsset();
                videoAssetObj.setDownloadUrl(url.toExternalForm());
                videoAssetObj.setSystemBitrate(Integer.valueOf(element.getAttribute("systemBitrate")));
                videoAssetObj.setHeight(Integer.valueOf(element.getAttribute("height")));
                videoAssetObj.setWidth(Integer.valueOf(element.getAttribute("width")));
                videoAssetObj.setFileName(url.getFile());
                videoAssetObj.setFilePath(url.getPath());
                videoAssetObj.setParams(getParamsFromElement(element));
            }
            return videoAssetObj;
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error while parsing the smil file, the download URL coming from the SMIL is invalid");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                    "The SMIL file has an invalid URL.");
        }
    }

    /**
     * Function used to get the TrickPlay VideoAsset object
     *
     * @param doc - A org.w3c.dom.Document object referencing the SMIL doc.
     * @return A video asset
     * @throws DTDException
     *             - thrown when the smil document has no video assets in it
     */
    private static VideoAsset getTrickPlayAsset(Document doc) throws DTDException {
        VideoAsset trickPlayAsset = null;
        try {
            NodeList nodes = doc.getElementsByTagName(VIDEO_XML_ELEMENT);
            // TODO Check that only one video asset per SMIL file
            if (nodes.getLength() <= 0) {
                Log.e(TAG, "Error while parsing the smil file, it has no video assets");
                throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                        "The SMIL file has no video assets");
            }

            // get the trickplay file from the title
            Node node = findTheTrickTrack(nodes);
            if (node != null) {
                Element element = (Element)node;
                URL url = new URL(element.getAttribute("src"));
                trickPlayAsset = new VideoAsset();
                trickPlayAsset.setDownloadUrl(url.toExternalForm());
                if (!"".equals(element.getAttribute("systemBitrate"))) {
                    trickPlayAsset.setSystemBitrate(Integer.valueOf(element.getAttribute("systemBitrate")));
                }
                trickPlayAsset.setHeight(Integer.valueOf(element.getAttribute("height")));
                trickPlayAsset.setWidth(Integer.valueOf(element.getAttribute("width")));
                trickPlayAsset.setFileName(url.getFile());
                trickPlayAsset.setFilePath(url.getPath());
                trickPlayAsset.setParams(getParamsFromElement(element));
            }
            return trickPlayAsset;
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error while parsing the smil file, the download URL coming from the SMIL is invalid");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                    "The SMIL file has an invalid URL.");
        }
    }


    /**
     * Gathers the audio assets from the SMIL
     *
     * @param doc - A org.w3c.dom.Document object referencing the SMIL doc.
     * @return A list of audio assets
     * @throws DTDException
     *             thrown when the smil document has no audio assets in it
     */
    private static List<AudioAsset> getAudioAsset(Document doc) throws DTDException {
        try {
            NodeList nodes = doc.getElementsByTagName(AUDIO_XML_ELEMENT);

            if (nodes.getLength() <= 0) {
                Log.e(TAG, "Error while parsing the smil file, it has no audio assets");
                throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                        "The SMIL file has no audio assets");
            }

            List<AudioAsset> audioAssets = new ArrayList<AudioAsset>();
            for (int i = 0; i < nodes.getLength(); i++) {
                AudioAsset audioAssetObj = new AudioAsset();
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element)node;
                    URL url = new URL(element.getAttribute("src"));

                    audioAssetObj.setDownloadUrl(url.toExternalForm());
                    audioAssetObj.setLanguage(element.getAttribute("xml:lang"));
                    audioAssetObj.setFilePath(url.getPath());
                    audioAssetObj.setFileName(url.getFile());
                    audioAssetObj.setParams(getParamsFromElement(element));
                    audioAssets.add(audioAssetObj);
                }
            }

            return audioAssets;
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error while parsing the smil file, the download URL coming from the SMIL is invalid");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                    "The SMIL file has an invalid URL.");
        }

    }

    /**
     * Gathers the subtext assets from the SMIL
     *
     * @param doc - A org.w3c.dom.Document object referencing the SMIL doc.
     * @return A List of subtext assets or null if no subtext was
     *         found
     * @throws DTDException
     *             - thrown when a subtext asset has an invalid URL
     */
    private static List<SubtextAsset> getSubTextAsset(Document doc) throws DTDException {
        List<SubtextAsset> subtextAssets = null;
        try {
            NodeList nodes = doc.getElementsByTagName(SUBTEXT_XML_ELEMENT);
            if (nodes.getLength() > 0) {
                subtextAssets = new ArrayList<SubtextAsset>();
                for (int i = 0; i < nodes.getLength(); i++) {
                    SubtextAsset subtextAssetObj = new SubtextAsset();
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element)node;
                        URL url = new URL(element.getAttribute("src"));

                        subtextAssetObj.setDownloadUrl(url.toExternalForm());
                        subtextAssetObj.setLanguage(element.getAttribute("xml:lang"));
                        subtextAssetObj.setReservedBandwidth(element.getAttribute("reservedBandwidth"));

                        subtextAssetObj.setFilePath(url.getPath());
                        subtextAssetObj.setFileName(url.getFile());
                        subtextAssetObj.setParams(getParamsFromElement(element));
                        subtextAssets.add(subtextAssetObj);
                    }
                }
            }

            return subtextAssets;
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error while parsing the smil file, the download URL coming from the SMIL is invalid");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                    "The SMIL file has an invalid URL.");
        }

    }

    /**
     * Given a Element, this function finds all of the parameters
     * associated with that element and puts each into a Map
     */
    private static List<HashMap<String, String>> getParamsFromElement(Element element) {
        List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
        NodeList nl = element.getElementsByTagName(PARAM_XML_ATTIBUTE);
        for (int k = 0; k < nl.getLength(); k++) {
            HashMap<String, String> param = new LinkedHashMap<String, String>();
            NamedNodeMap map = nl.item(k).getAttributes();
            for (int j = 0; j < map.getLength(); j++) {
                param.put(map.item(j).getNodeName(), map.item(j).getNodeValue());
            }
            params.add(param);
        }
        return params;
    }

    /**
     * Gathers the Content ID (CID) from the smil file
     * 
     * @param smil - A File object pointing to a accessible and valid SMIL file
     * @return A long indicating the Content ID
     * @throws DTDException
     *             - thrown when the smil document has no content id in it
     */
    public long getContentID(File smil) throws DTDException {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(smil);
            doc.getDocumentElement().normalize();

            return getContentID(doc);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser Configuration Error while parsing the smil file");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "The parser is not configured correctly");
        } catch (SAXException e) {
            Log.e(TAG, "Sax Parse Error while parsing the smil file");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "The sax parser is not configured correctly");
        } catch (IOException e) {
            Log.e(TAG, "Error while parsing the smil file, check the file's location is valid.");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "IO Exception throw, check file location.");
        }

    }

    private static long getContentID(Document doc) throws DTDException {
        long contentID = 0;
        try {
            NodeList nodes = doc.getElementsByTagName(PARAM_GROUP_ELEMENT);
            if (nodes.getLength() < 1) {
                Log.e(TAG, "Error while parsing the smil file, it has no content ID");
                throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                        "The SMIL file has no content ID");
            }

            outerloop: for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element)node;
                    List<HashMap<String, String>> params = getParamsFromElement(element);
                    innerloop: for (HashMap<String, String> paramMap : params) {
                        if (paramMap.containsValue(CONTENT_ID_NAME_ATTRIBUTE_VALUE)) {
                            contentID = Long.valueOf(paramMap.get(CONTENT_ID_VALUE_ATTRIBUTE));
                            break innerloop; // found the cid in this param we
                            // don't care about others
                        }
                    }

                }
            }
            return contentID;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error while parsing the smil file, it has no valid content ID");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                    "The SMIL file has no valid content ID");
        }
    }

    /**
     * Gathers the ICP file location from the smil file
     *
     * @param smil - A File object pointing to a accessible and valid SMIL file
     * @return A Path name that identifies the location of the ICP file
     * @throws DTDException
     *             - thrown when the smil document contains no license info
     *               or cannot be parsed
     */
    public String getIcpFile(File smil) throws DTDException {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(smil);
            doc.getDocumentElement().normalize();

            return getIcpFile(doc);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Parser Configuration Error while parsing the smil file");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "The parser is not configured correctly");
        } catch (SAXException e) {
            Log.e(TAG, "Sax Parse Error while parsing the smil file");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "The sax parser is not configured correctly");
        } catch (IOException e) {
            Log.e(TAG, "Error while parsing the smil file, check the file's location is valid.");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE, e,
                    "IO Exception throw, check file location.");
        }
    }

    private static String getIcpFile(Document doc) throws DTDException {
        String icpFile = null;
        NodeList nodes = doc.getElementsByTagName(PARAM_GROUP_ELEMENT);
        if (nodes.getLength() < 1) {
            Log.e(TAG, "Error while parsing the smil file, it has no license");
            throw new DTDException(AndroidDTDErrorCodes.PARSING_FAILURE,
                    "The SMIL file has no license");
        }

        outerloop: for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)node;
                List<HashMap<String, String>> params = getParamsFromElement(element);
                innerloop: for (HashMap<String, String> paramMap : params) {
                    if (paramMap.containsValue("license")) {
                        icpFile = paramMap.get("value");
                        break innerloop; // found the license in this param we don't
                        // care about others
                    }
                }

            }
        }
        return icpFile;
    }

    /**
     * Gathers the size of the ICP file referenced by the smil file
     *
     * @param smilToken - A SMIL token identifying the smil file
     * @return a long representing the number of bytes in the icp file or -1 indicating file access error
     */
    public long getIcpFileSize(String smilToken) {
        long fileSize = 0;
        try {
            String filePath = SmilTokenBuilder.getLocalPathFromSmilToken(smilToken);
            String iCPFile = getIcpFile(new File(filePath));
            String shortHeaderOnly = null;
            String prefix = "file://";
            if (iCPFile != null && !iCPFile.isEmpty()) {
                shortHeaderOnly = iCPFile.substring(prefix.length());
            }
            if (shortHeaderOnly != null) {
                File icpFile = new File(shortHeaderOnly);

                if (icpFile.exists()) {
                    fileSize =  icpFile.length();
                }
            }
        } catch (Exception e) {
            fileSize =  -1;
        }
        return fileSize;
    }


    /**
     * Utility function that goes through a list of nodes with smil video
     * tracks and returns the node with the highest bitrate
     *
     * @param nodes - a org.w3c.dom.NodeList
     * @return The node with the highest bitrate or null
     */
    private static Node findTheVideoAssetWithTheHighestSystemBitrate(NodeList nodes) {
        Integer highestBitrate = 0;
        Node nodeWithTheHighestSystembitrate = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)nodes.item(i);
                if (!element.getAttribute("systemProfile").equals("DivXPlusTrickTrack")) {
                    String bitrateString = element.getAttribute("systemBitrate");
                    if (!bitrateString.isEmpty() &&
                        highestBitrate < Integer.valueOf(bitrateString)) {
                        highestBitrate = Integer.valueOf(bitrateString);
                        nodeWithTheHighestSystembitrate = nodes.item(i);
                    }
                }
            }
        }
        return nodeWithTheHighestSystembitrate;
    }

    private static Node findTheTrickTrack(NodeList nodes) {
        Node nodeTrickPlayTrack = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)nodes.item(i);
                if (element.getAttribute("systemProfile").equals("DivXPlusTrickTrack")) {
                    nodeTrickPlayTrack = nodes.item(i);
                    break;
                }
            }
        }
        return nodeTrickPlayTrack;
    }
}

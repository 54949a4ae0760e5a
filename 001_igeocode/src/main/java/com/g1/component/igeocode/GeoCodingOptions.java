package com.g1.component.igeocode;

import com.g1.cdq.util.XMLUtil;
import com.g1.component.igeocode.invoker.GeocodingHelper;
import com.g1.dcg.stage.metadata.ConcreteFieldType;
import com.g1.dcg.stage.metadata.DependentOption;
import com.g1.dcg.stage.metadata.Field;
import com.g1.dcg.stage.metadata.LegalValue;
import com.g1.dcg.stage.metadata.Option;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 *
 * The class is responsible to read the geocoding options from XML files for a country.
 *
 */
public class GeoCodingOptions {

	private static final String			GEOCODING_FILE						= "GeocodingOptions.xml";
	private static final String			REV_GEOCODING_FILE					= "ReverseGeocodingOptions.xml";
	private static final String			OUTPUT_FIELDS_FILE					= "OutputFields.xml";
	private static final String			DEFAULT_GEOCODING_FILE			        = "DefaultGeocodingOptions.xml";
	private static final String			DEFAULT_REV_GEOCODING_FILE			= "DefaultRevGeocodingOptions.xml";
	private static final String			DEFAULT_RANGE_OPTIONS_FILE			= "DefaultRangeOptions.xml";	
	private static final String			DEFAULT_REV_RANGE_OPTIONS_FILE		= "DefaultRevRangeOptions.xml";	
	
	private String mapmarkerDir = null;
	private String						countryCode;
	static final Log log = LogFactory.getLog(GeoCodingOptions.class);
	
	/**
	 * Creates an instance of this class. 
	 * 
	 * @param countryCode The country code.
	 */
	public GeoCodingOptions(String countryCode)
	{
		 this.countryCode = countryCode;
		 // Resolved once, at construction; if the modules-dir property is unset, the path starts
		 // with "null".
		 this.mapmarkerDir = System.getProperty(GeocoderConstants.G1_SERVER_MODULES_DIR) + "/igeocode-global/"
							+ "mapmarker";
	}
	
	/**
	 * 
	 * Gets geocoding options.
	 * 
	 * @param country 3 letter country code.
	 * @param  libPath - library path of the country JAR. 
	 *                 It is used to load the country specific properties. If it is null, it will load the global properties.
	 * @return options as collection of Option.
	 * @throws GeocoderException if any errors.
	 */
	public ArrayList<Option> getGeoCodingOptions(String country, Path libPath) throws GeocoderException
	{
		ArrayList<Option> optionsList = new ArrayList<Option>();
		// Country options come first, then the shared range options, so callers see them in that
		// order.
		optionsList.addAll(getOptionsFromPath(libPath,GEOCODING_FILE,DEFAULT_GEOCODING_FILE,country));
		// A null libPath skips the JAR lookup, so range options always come from the mapmarker
		// directory.
		optionsList.addAll(getOptionsFromPath(null, null,DEFAULT_RANGE_OPTIONS_FILE,country));
		return optionsList;
	}
	
	/**
	 * 
	 * Gets reverse geocoding options.
	 * 
	 * @param country 3 letter country code.
	 * @param  libPath - library path of the country JAR. 
	 *                 It is used to load the country specific properties. If it is null, it will load the global properties.
	 * @return options as collection of Option.
	 * @throws GeocoderException if any errors.
	 */
	public ArrayList<Option> getReverseGeocodingOptions(String country, Path libPath) throws GeocoderException
	{
		ArrayList<Option> revOptionsList = new ArrayList<Option>();
		revOptionsList.addAll(getOptionsFromPath(libPath,REV_GEOCODING_FILE,DEFAULT_REV_GEOCODING_FILE,country));
		revOptionsList.addAll(getOptionsFromPath(null,null,DEFAULT_REV_RANGE_OPTIONS_FILE,country));
		return revOptionsList;
	}
	
	/**
	 * 
	 * Helper function to get the options from the file in the library path.
	 * 
	 * @param libPath The path to the library jar.
	 * @param filename The options file.
	 * @param defaultFile The default file name in the mapmarker directory if the options file is not found in the jar.
	 * @param country 3 letter country code.
	 * @return options as collection of Option.
	 * @throws GeocoderException if any errors.
	 */
	private ArrayList<Option> getOptionsFromPath(Path libPath, String filename, String defaultFile, String country) throws GeocoderException
	{
		InputStream inputStream = null;
		try {
			if(libPath != null)
			{
				// Lookup order: the country folder in the JAR, then the JAR's common folder, then
				// the default file on disk.
				String optionsFileName = country + "/com/g1/component/igeocode/mapmarker/" + filename;
				inputStream = GeocodingHelper.readFileFromJar(optionsFileName,libPath.toAbsolutePath().toString());
				if (inputStream == null) {
					optionsFileName = "com/g1/component/igeocode/mapmarker/" + filename;
					inputStream = GeocodingHelper.readFileFromJar(optionsFileName,libPath.toAbsolutePath().toString());
				}
				if (inputStream != null)
				{
					log.debug("Using default options file =  " + optionsFileName);
				} 
			}
			if (inputStream == null) {
				try {
					inputStream = new FileInputStream(this.mapmarkerDir + "/" + defaultFile);
					log.debug("Using default options file =  " + this.mapmarkerDir + "/" + defaultFile);
				} catch (FileNotFoundException e) {
					// The message names the parent directory, but the file that was opened sits
					// directly in mapmarkerDir.
					throw new GeocoderException(this.mapmarkerDir + "/../" + defaultFile + " doesn't exist", e);
				}
			}
			// getOptions closes the stream itself; the second close in the finally block has its
			// IOException swallowed.
			return getOptions(inputStream);
		}
		finally
		{
			if(inputStream != null)
			{
				try {
					inputStream.close();
				}
				catch(IOException e){}
			}
		}
	}
	
	/**
	 * 
	 * Helper function to get the options from the input file.
	 * 
	 * @param inputStream The input stream to read options from.
	 * @return options as collection of Option.
	 * @throws GeocoderException if any errors.
	 */
	private ArrayList<Option> getOptions(InputStream inputStream) throws GeocoderException
	{
		ArrayList<Option> options = new ArrayList<Option>();
		try {
				// Any parse or read failure becomes a GeocoderException, and no partial list is
				// returned.
				Document doc = XMLUtil.createDocument(inputStream);
				addOptions(options, doc.getDocumentElement());
		} catch (IOException e) {
			throw new GeocoderException("Error in reading file ", e);
		} catch (ParserConfigurationException e) {
			throw new GeocoderException("configuration error in  file ", e);
		} catch (SAXException e) {
			throw new GeocoderException("XML parser  error in  file ", e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				if (log.isDebugEnabled()) {
					log.debug(e);
				}
			}
		}
		return options;
	}
	
	/**
	 * 
	 * Helper function to add options form country node
	 * 
	 * @param options The collection of the options.
	 * @param countryElement The country node.
	 */
	private void addOptions(ArrayList<Option> options, Element countryElement) {
		// Every option name and dependent name gets the country prefix, e.g. "USA.Foo", so options
		// from different countries don't collide.
		Node optionsElement = XMLUtil.getChild(countryElement, "options");
		List<Node> optionNodes = XMLUtil.getChildren(optionsElement, "option");
		for (Node node : optionNodes) {
			Node nameNode = XMLUtil.getChild(node, "name");
			Node defaultValueNode = XMLUtil.getChild(node, "defaultValue");
			Node labelValueNode = XMLUtil.getChild(node, "label");
			Node typeValueNode = XMLUtil.getChild(node, "type");
			Node legalValuesNode = XMLUtil.getChild(node, "legalValues");
			Node categoryIdNode = XMLUtil.getChild(node, "categoryId");
			Node sectionIdNode = XMLUtil.getChild(node, "sectionId");
			Node labelIdNode = XMLUtil.getChild(node, "labelId");
			Node descriptionNode = XMLUtil.getChild(node, "description");
			Node descriptionIdNode = XMLUtil.getChild(node, "descriptionId");
			Node minValueNode = XMLUtil.getChild(node, "minValue");
			Node maxValueNode = XMLUtil.getChild(node, "maxValue");
			Node visibleNode = XMLUtil.getChild(node, "visible");
			Node columnNode = XMLUtil.getChild(node, "column");
			Node productNode = XMLUtil.getChild(node, "product");
			Node moduleNode = XMLUtil.getChild(node, "module");
			Node dependentExpressionNode = XMLUtil.getChild(node, "dependentExpression");
			Node expressionNode = XMLUtil.getChild(node, "expression");
			Node dependentOptionNode = XMLUtil.getChild(node, "dependentOption");
			ArrayList<LegalValue> legalValues = null;
			// An empty or missing legalValues element leaves legalValues null rather than an empty
			// list.
			if (legalValuesNode != null && legalValuesNode.hasChildNodes()) {
				legalValues = new ArrayList<LegalValue>();
				List<Node> legalValueNodes = XMLUtil.getChildren(legalValuesNode, "legalValue");
				for (Node legalValueNode : legalValueNodes) {
					legalValues.add(createLegalValue(legalValueNode));
				}
			}
			String defaultValue = defaultValueNode != null ? defaultValueNode.getTextContent() : null;
			String labelValue = labelValueNode != null ? labelValueNode.getTextContent() : null;
			String typeValue = typeValueNode != null ? typeValueNode.getTextContent() : null;
			String categoryIdValue = categoryIdNode != null ? categoryIdNode.getTextContent() : null;
			String sectionIdValue = sectionIdNode != null ? sectionIdNode.getTextContent() : null;
			String labelId = labelIdNode != null ? labelIdNode.getTextContent() : null;
			String description = descriptionNode != null ? descriptionNode.getTextContent() : null;
			String descriptionId = descriptionIdNode != null ? descriptionIdNode.getTextContent() : null;
			String minValue = minValueNode != null ? minValueNode.getTextContent() : null;
			String maxValue = maxValueNode != null ? maxValueNode.getTextContent() : null;
			String visible = visibleNode != null ? visibleNode.getTextContent() : null;
			String column = columnNode != null ? columnNode.getTextContent() : null;
			String product = productNode != null ? productNode.getTextContent() : null;
			String module = moduleNode != null ? moduleNode.getTextContent() : null;
			String dependentExpressionValue = dependentExpressionNode != null ? dependentExpressionNode.getTextContent()
																			  : null;
			String expressionValue = expressionNode != null ? expressionNode.getTextContent() : null;

			Node dependentOptionNameNode = XMLUtil.getChild(dependentOptionNode, "name");
			Node dependentOptionEnabledValueNode = XMLUtil.getChild(dependentOptionNode, "enabledValue");

			String dependentOptionEnabledValueNameValue = dependentOptionNameNode != null 
														  ? dependentOptionNameNode.getTextContent() 
														  : null;
			String dependentOptionEnabledValueEnabledValue = dependentOptionEnabledValueNode != null 
					 										 ? dependentOptionEnabledValueNode.getTextContent() 
					 								         : null;
			DependentOption dependentOption = null;
			// A dependent option is built only when both its name and its enabledValue are
			// present.
			if (dependentOptionEnabledValueNameValue != null && dependentOptionEnabledValueEnabledValue != null) 
			{
				dependentOption = new DependentOption();
				dependentOption.setName(countryCode + "." + dependentOptionEnabledValueNameValue);
				dependentOption.setEnabledValue(dependentOptionEnabledValueEnabledValue);
			}
			// A missing name element throws NullPointerException here; a missing label yields a
			// label like "USA null".
			Option option = createOption(countryCode + "." + nameNode.getTextContent(),
										 countryCode + " " + labelValue,
										 defaultValue, typeValue, legalValues,
										 categoryIdValue, sectionIdValue, countryCode,
										 labelId, description, descriptionId, minValue, maxValue,
										 visible, column, product, module,
										 dependentExpressionValue, expressionValue,dependentOption);

			if (log.isDebugEnabled()) {
				log.debug("option: name= " + option.getName());
			}
			options.add(option);
		}
	}
	
	/**
	 * 
	 * Gets output fields.
	 * 
	 * @param country 3 letter country code.
	 * @param  libPath - library path of the country JAR. 
	 *                 It is used to load the country specific properties. If it is null, no fields are loaded.
	 * @return output fields as collection of Field, or null if no output fields file is found.
	 * @throws GeocoderException if any errors.
	 */
	public ArrayList<Field> getOutputFields(String country, Path libPath) throws GeocoderException
	{
		InputStream inputStream = null;
		try {
			if (libPath != null) {
				inputStream = GeocodingHelper.readFileFromJar(country + "/com/g1/component/igeocode/mapmarker/"
				             + OUTPUT_FIELDS_FILE,libPath.toAbsolutePath().toString());
				if (inputStream == null)
				{
					inputStream = GeocodingHelper.readFileFromJar("com/g1/component/igeocode/mapmarker/" + OUTPUT_FIELDS_FILE,
							                         libPath.toAbsolutePath().toString());
				}
			}
			if (inputStream == null) {
				// Null, not an empty list, means no output fields file was found; callers must
				// check for it.
				return null;
			}
			else {
				if (log.isDebugEnabled()) {
					log.debug("Using OutputFields.xml file =  OutputFields.xml");
				}
			}
			return getOutputFields(inputStream);
		}
		finally
		{
			if(inputStream != null)
			{
				try {
				inputStream.close();
				}
				catch(IOException e){}
			}
		}
	}
	
	/**
	 * 
	 * Helper function to get the output fields from the input stream.
	 * 
	 * @param inputStream The input stream to read options from.
	 * @return output fields as collection of Field.
	 * @throws GeocoderException if any errors.
	 */
	private ArrayList<Field> getOutputFields(InputStream inputStream) throws GeocoderException
	{
		ArrayList<Field> outputFields = new ArrayList<Field>();
		try {
				Document doc = XMLUtil.createDocument(inputStream);
				Node outputPortElement = XMLUtil.getChild(doc.getDocumentElement(), "outputPort");
				List<Node> fieldNodes = XMLUtil.getChildren(outputPortElement, "field");
				for (Node node : fieldNodes) {
					Node nameNode = XMLUtil.getChild(node, "name");
					// A field without a name element throws NullPointerException.
					Field outputField = new Field(nameNode.getTextContent());
					Node fieldTypeNode = XMLUtil.getChild(node, "fieldType");
					if (fieldTypeNode != null && fieldTypeNode.hasChildNodes())
					{
						Node fieldTypeNameNode = XMLUtil.getChild(fieldTypeNode, "name");
						String name =  fieldTypeNameNode != null ? fieldTypeNameNode.getTextContent() : null;
						// A fieldType with no name element still gets a type, made with a null
						// name.
						outputField.setType(new ConcreteFieldType(name));
					}
					if (log.isDebugEnabled()) {
						log.debug("output Field: name= " + outputField.getName());
					}
					outputFields.add(outputField);
				}
		} catch (IOException e) {
			throw new GeocoderException("Error in reading file ", e);
		} catch (ParserConfigurationException e) {
			throw new GeocoderException("configuration error in  file ", e);
		} catch (SAXException e) {
			throw new GeocoderException("XML parser  error in  file ", e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) { }
		}
		return outputFields;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	private Option createOption(String name, String label, String defaultValue,
			String type, ArrayList<LegalValue> legalValues, String categoryId,
			String sectionId, String groupId, String labelId,
			String description, String descriptionId, String minValue,
			String maxValue, String visible, String column, String product,
			String module, String dependentExpressionValue,
			String expressionValue,DependentOption dependentOption) {
		Option option = new Option();
		option.setName(name);
		if (label != null)
			option.setLabel(label);
		if (defaultValue != null)
			option.setDefaultValue(defaultValue);
		if (type != null)
			option.setType(type);
		if (legalValues != null)
			option.setLegalValues(legalValues);
		if (categoryId != null)
			option.setCategoryId(categoryId);
		if (sectionId != null)
			option.setSectionId(sectionId);
		if (groupId != null)
			option.setGroupId(groupId);
		if (labelId != null)
			option.setLabelId(labelId);
		if (description != null)
			option.setDescription(description);
		if (descriptionId != null)
			option.setDescriptionId(descriptionId);
		if (minValue != null)
			option.setMinValue(minValue);
		if (maxValue != null)
			option.setMaxValue(maxValue);
		// Any text other than "true" (any case) reads as false.
		if (visible != null)
			option.setVisible(Boolean.parseBoolean(visible));
		// A non-numeric column value throws NumberFormatException out of option loading.
		if (column != null)
			option.setColumn(Integer.parseInt(column));
		if (product != null)
			option.setProduct(product);
		if (module != null)
			option.setModule(module);
		if (dependentExpressionValue != null)
			option.setDependentExpression(replaceTokenwithCountryCode(dependentExpressionValue));
		if (expressionValue != null)
			option.setExpression(replaceTokenwithCountryCode(expressionValue));
		if(dependentOption !=null)
			option.setDependentOption(dependentOption);
		return option;
	}

	private String replaceTokenwithCountryCode(String expressionString) {
		if (expressionString != null) 
		{
			// Every "COUNTYCODE" token becomes the country code, and every "@" becomes a double
			// quote, e.g. @COUNTYCODE@ gives "USA".
			expressionString = expressionString.replace("COUNTYCODE", this.countryCode);
			expressionString = expressionString.replace("@", "\"");
			return expressionString;
		}
		return null;
	}

	private LegalValue createLegalValue(Node legalValueNode) {
		Node valueNode = XMLUtil.getChild(legalValueNode, "value");
		String value = valueNode != null ? valueNode.getTextContent() : null;
		Node labelNode = XMLUtil.getChild(legalValueNode, "label");
		String label = labelNode != null ? labelNode.getTextContent() : null;
		return new LegalValue(value, label);
	}

}

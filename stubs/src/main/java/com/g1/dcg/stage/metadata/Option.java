/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage.metadata;

import java.util.List;

/** A stage option as the platform shows it. */
public class Option {
	private String name, label, defaultValue, type, categoryId, sectionId, groupId, labelId, description, descriptionId;
	private String minValue, maxValue, product, module, dependentExpression, expression;
	private boolean visible = true;
	private int column;
	private List<LegalValue> legalValues;
	private DependentOption dependentOption;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	public void setType(String type) { this.type = type; }
	public List<LegalValue> getLegalValues() { return legalValues; }
	public void setLegalValues(List<LegalValue> legalValues) { this.legalValues = legalValues; }
	public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
	public void setSectionId(String sectionId) { this.sectionId = sectionId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public void setLabelId(String labelId) { this.labelId = labelId; }
	public void setDescription(String description) { this.description = description; }
	public void setDescriptionId(String descriptionId) { this.descriptionId = descriptionId; }
	public void setMinValue(String minValue) { this.minValue = minValue; }
	public void setMaxValue(String maxValue) { this.maxValue = maxValue; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public void setColumn(int column) { this.column = column; }
	public void setProduct(String product) { this.product = product; }
	public void setModule(String module) { this.module = module; }
	public String getDependentExpression() { return dependentExpression; }
	public void setDependentExpression(String dependentExpression) { this.dependentExpression = dependentExpression; }
	public void setExpression(String expression) { this.expression = expression; }
	public DependentOption getDependentOption() { return dependentOption; }
	public void setDependentOption(DependentOption dependentOption) { this.dependentOption = dependentOption; }
}

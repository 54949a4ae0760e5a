/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.stage;

import com.g1.dcg.stage.metadata.StageInterface;

public interface DynamicStage {
	void execute(StageContext context) throws StageException;

	void updateInterface(StageInterface stageInterface) throws StageMetadataException;
}

package com.normebex.app.model.modules.mic;

import com.normebex.app.model.modules.ModuleConfig;

/** The Mic module's source ("module_mic_json"). */
public class ModuleMic extends ModuleConfig {
}

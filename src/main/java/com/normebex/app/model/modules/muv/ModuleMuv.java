package com.normebex.app.model.modules.muv;

import com.normebex.app.model.modules.ModuleConfig;

/** The Muv module's source ("module_muv_json"). */
public class ModuleMuv extends ModuleConfig {
}

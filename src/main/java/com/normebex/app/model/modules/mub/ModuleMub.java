package com.normebex.app.model.modules.mub;

import com.normebex.app.model.modules.ModuleConfig;

/** The Mub module's source ("module_mub_json"). */
public class ModuleMub extends ModuleConfig {
}

package androidx.databinding;

/**
 * The app's data-binding mapper, which DataBindingUtil loads by this name: the old phone's
 * module, whose mapper brings in the modules it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.motorola.cn.migrate.olddevice.DataBinderMapperImpl());
  }
}

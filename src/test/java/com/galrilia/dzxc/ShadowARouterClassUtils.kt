/*
 * Answers ARouter's class-name lookup under Robolectric from class-path roots, both directories
 * and JARs. The results are fully qualified names of classes that sit directly in the package.
 */
package com.galrilia.dzxc

import android.content.Context
import com.alibaba.android.arouter.utils.ClassUtils
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.net.JarURLConnection

/**
 * Replaces only ARouter's dex-file scan (ClassUtils.getFileNameByPackageName), which needs a real APK,
 * by a scan of the JVM class path. Everything else in ARouter runs unchanged.
 * Use with @Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"]).
 */
@Implements(ClassUtils::class)
class ShadowARouterClassUtils {
    companion object {
        @JvmStatic
        @Implementation
        fun getFileNameByPackageName(context: Context, packageName: String): Set<String> {
            // For example, com.a.b becomes com/a/b, the form that resource and JAR entry names
            // use.
            val dir = packageName.replace('.', '/')
            // Keeps the order in which names are found and drops duplicates across roots.
            val out = LinkedHashSet<String>()
            val urls = ShadowARouterClassUtils::class.java.classLoader!!.getResources(dir)
            for (url in urls) {
                // Only direct children count: listFiles reads one level, and JAR entries with
                // another slash after the directory are skipped. Other URL protocols add nothing.
                when (url.protocol) {
                    "file" -> File(url.toURI()).listFiles()?.filter { it.name.endsWith(".class") }
                        ?.forEach { out += packageName + "." + it.name.removeSuffix(".class") }
                    "jar" -> (url.openConnection() as JarURLConnection).jarFile.use { jar ->
                        jar.entries().asSequence().map { it.name }
                            .filter { it.startsWith("$dir/") && it.endsWith(".class") && it.indexOf('/', dir.length + 1) < 0 }
                            .forEach { out += it.removeSuffix(".class").replace('/', '.') }
                    }
                }
            }
            return out
        }
    }
}

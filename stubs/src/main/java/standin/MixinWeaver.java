// The stand-in host's mixin weaver, run by Maven after compiling: for each mixin of the configs
// that fabric.mod.json names, the target class gets the mixin's interfaces, its fields and
// methods that are not @Shadow (constructors aside) renamed to the target, and a call of each
// @Inject(at = @At("TAIL")) handler before every return of the injected method, or of each
// cancellable @Inject(at = @At("HEAD")) handler on a boolean method at its start. A class already
// woven is left as it is.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.MethodRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinWeaver {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CALLBACK_INFO = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CALLBACK_INFO_RETURNABLE = CALLBACK_INFO + "Returnable";

    private MixinWeaver() {
    }

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        JsonObject mod = parse(classes.resolve("fabric.mod.json"));
        for (JsonElement configName : mod.getAsJsonArray("mixins")) {
            JsonObject config = parse(classes.resolve(configName.getAsString()));
            String pkg = config.get("package").getAsString();
            for (JsonElement mixin : config.getAsJsonArray("client")) {
                weave(classes, (pkg + "." + mixin.getAsString()).replace('.', '/'));
            }
        }
    }

    private static JsonObject parse(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static void weave(Path classes, String mixinName) throws IOException {
        ClassNode mixin = read(classes.resolve(mixinName + ".class"));
        @SuppressWarnings("unchecked")
        Type targetType = ((List<Type>) value(annotation(mixin.invisibleAnnotations, mixin.visibleAnnotations, MIXIN), "value")).get(0);
        Path targetFile = classes.resolve(targetType.getInternalName() + ".class");
        ClassNode target = read(targetFile);
        SimpleRemapper remapper = new SimpleRemapper(mixin.name, target.name);

        List<MethodNode> copies = new ArrayList<>();
        List<MethodNode> handlers = new ArrayList<>();
        for (MethodNode method : mixin.methods) {
            if (method.name.startsWith("<") || annotation(method.invisibleAnnotations, method.visibleAnnotations, SHADOW) != null) continue;
            String desc = remapper.mapMethodDesc(method.desc);
            if (target.methods.stream().anyMatch(m -> m.name.equals(method.name) && m.desc.equals(desc))) {
                System.out.println("[weaver] " + target.name + " already holds " + mixinName);
                return;
            }
            MethodNode copy = new MethodNode(method.access, method.name, desc, null, method.exceptions.toArray(new String[0]));
            method.accept(new MethodRemapper(copy, remapper));
            copies.add(copy);
            if (annotation(method.invisibleAnnotations, method.visibleAnnotations, INJECT) != null) handlers.add(method);
        }

        for (String itf : mixin.interfaces) {
            if (!target.interfaces.contains(itf)) target.interfaces.add(itf);
        }
        // Only the field declarations are added: initialisers in the mixin's constructor or static
        // block are not carried over, whereas Mixin merges them into the target's constructors.
        for (FieldNode field : mixin.fields) {
            if (annotation(field.invisibleAnnotations, field.visibleAnnotations, SHADOW) == null) {
                target.fields.add(new FieldNode(field.access, field.name, remapper.mapDesc(field.desc), null, field.value));
            }
        }
        for (MethodNode handler : handlers) {
            AnnotationNode inject = annotation(handler.invisibleAnnotations, handler.visibleAnnotations, INJECT);
            @SuppressWarnings("unchecked")
            List<String> methodNames = (List<String>) value(inject, "method");
            @SuppressWarnings("unchecked")
            boolean head = "HEAD".equals(value(((List<AnnotationNode>) value(inject, "at")).get(0), "value"));
            for (MethodNode method : target.methods) {
                if (!methodNames.contains(method.name)) continue;
                if (head) injectAtHead(target, method, handler.name, remapper.mapMethodDesc(handler.desc), handler.access);
                else injectAtTail(target, method, handler.name, remapper.mapMethodDesc(handler.desc), handler.access);
            }
        }
        target.methods.addAll(copies);

        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(writer);
        Files.write(targetFile, writer.toByteArray());
        System.out.println("[weaver] " + mixinName + " -> " + target.name);
    }

    /** Calls the handler with the method's arguments and a new CallbackInfo before each return. */
    private static void injectAtTail(ClassNode target, MethodNode method, String handlerName, String handlerDesc, int handlerAccess) {
        // Every return instruction gets the call, as with Mixin's RETURN point; Mixin's TAIL
        // targets only the last return.
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            if (insn.getOpcode() < Opcodes.IRETURN || insn.getOpcode() > Opcodes.RETURN) continue;
            InsnList call = newCallbackInfo(CALLBACK_INFO, method.name, false);
            call.insert(loadArguments(method, handlerDesc));
            call.add(callHandler(target, handlerName, handlerDesc, handlerAccess));
            method.instructions.insertBefore(insn, call);
        }
    }

    /**
     * Calls the handler first with the method's arguments and a new CallbackInfoReturnable, kept
     * in a new local; once the handler has set a return value, the method returns it at once.
     */
    private static void injectAtHead(ClassNode target, MethodNode method, String handlerName, String handlerDesc, int handlerAccess) {
        int info = method.maxLocals++;
        // A CallbackInfoReturnable is made even for a void method, where Mixin passes a plain
        // CallbackInfo, and only a boolean result can be returned below, through getReturnValueZ
        // and IRETURN, while Mixin's cancellable HEAD handles any return type.
        InsnList call = newCallbackInfo(CALLBACK_INFO_RETURNABLE, method.name, true);
        call.add(new VarInsnNode(Opcodes.ASTORE, info));
        call.add(loadArguments(method, handlerDesc));
        call.add(new VarInsnNode(Opcodes.ALOAD, info));
        call.add(callHandler(target, handlerName, handlerDesc, handlerAccess));
        LabelNode proceed = new LabelNode();
        call.add(new VarInsnNode(Opcodes.ALOAD, info));
        call.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CALLBACK_INFO_RETURNABLE, "isCancelled", "()Z", false));
        call.add(new JumpInsnNode(Opcodes.IFEQ, proceed));
        call.add(new VarInsnNode(Opcodes.ALOAD, info));
        call.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CALLBACK_INFO_RETURNABLE, "getReturnValueZ", "()Z", false));
        call.add(new InsnNode(Opcodes.IRETURN));
        call.add(proceed);
        // The method's own frames follow this one, which holds just its arguments, as at its start.
        call.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        method.instructions.insert(call);
    }

    /** this and as many of the method's arguments as the handler takes before its callback info. */
    private static InsnList loadArguments(MethodNode method, String handlerDesc) {
        Type[] methodArgs = Type.getArgumentTypes(method.desc);
        InsnList load = new InsnList();
        load.add(new VarInsnNode(Opcodes.ALOAD, 0));
        int local = 1;
        for (int i = 0; i < Type.getArgumentTypes(handlerDesc).length - 1; i++) {
            load.add(new VarInsnNode(methodArgs[i].getOpcode(Opcodes.ILOAD), local));
            local += methodArgs[i].getSize();
        }
        return load;
    }

    private static InsnList newCallbackInfo(String type, String methodName, boolean cancellable) {
        InsnList info = new InsnList();
        info.add(new TypeInsnNode(Opcodes.NEW, type));
        info.add(new InsnNode(Opcodes.DUP));
        info.add(new LdcInsnNode(methodName));
        info.add(new InsnNode(cancellable ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
        info.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, type, "<init>", "(Ljava/lang/String;Z)V", false));
        return info;
    }

    private static MethodInsnNode callHandler(ClassNode target, String handlerName, String handlerDesc, int handlerAccess) {
        boolean isPrivate = (handlerAccess & Opcodes.ACC_PRIVATE) != 0;
        return new MethodInsnNode(isPrivate ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL, target.name, handlerName, handlerDesc, false);
    }

    private static ClassNode read(Path file) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(file)).accept(node, 0);
        return node;
    }

    private static AnnotationNode annotation(List<AnnotationNode> invisible, List<AnnotationNode> visible, String desc) {
        for (List<AnnotationNode> list : List.of(invisible == null ? List.<AnnotationNode>of() : invisible, visible == null ? List.<AnnotationNode>of() : visible)) {
            for (AnnotationNode node : list) {
                if (node.desc.equals(desc)) return node;
            }
        }
        return null;
    }

    private static Object value(AnnotationNode node, String name) {
        for (int i = 0; i < node.values.size(); i += 2) {
            if (node.values.get(i).equals(name)) return node.values.get(i + 1);
        }
        return null;
    }
}
